package com.braratix.app;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f060022;

    public static int purple_200 = 0x7f060058;

    public static int purple_500 = 0x7f060059;

    public static int purple_700 = 0x7f06005a;

    public static int teal_200 = 0x7f060067;

    public static int teal_700 = 0x7f060068;

    public static int white = 0x7f06007a;
  }

  public static final class drawable {
    private drawable() {}

    public static int gks_logo = 0x7f08006d;

    public static int ic_launcher_background = 0x7f080077;

    public static int ic_launcher_foreground = 0x7f080078;

    public static int shop_exterior = 0x7f080093;

    public static int shop_front = 0x7f080094;

    public static int shop_gallery = 0x7f080095;

    public static int shop_interior_counter = 0x7f080096;

    public static int shop_interior_wall = 0x7f080097;

    public static int shop_temple = 0x7f080098;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_foreground = 0x7f0d0001;

    public static int ic_launcher_round = 0x7f0d0002;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f0020;

    public static int default_web_client_id = 0x7f0f0040;

    public static int gcm_defaultSenderId = 0x7f0f004a;

    public static int google_api_key = 0x7f0f004e;

    public static int google_app_id = 0x7f0f004f;

    public static int google_crash_reporting_api_key = 0x7f0f0050;

    public static int google_storage_bucket = 0x7f0f0051;

    public static int project_id = 0x7f0f0098;
  }

  public static final class style {
    private style() {}

    public static int Theme_BraraTix = 0x7f10010f;
  }

  public static final class xml {
    private xml() {}

    public static int app_update_paths = 0x7f120000;

    public static int backup_rules = 0x7f120001;

    public static int data_extraction_rules = 0x7f120002;
  }
}
