package com.braratix.app

import com.google.gson.JsonObject

/** Queries the app update endpoint for [versionCode] (negative values are sent as 0). */
suspend fun GksApi.appUpdate(versionCode: Int): JsonObject =
    service.get("app_update", mapOf("version_code" to versionCode.coerceAtLeast(0).toString()))
