package com.braratix.app

import com.google.gson.JsonObject

/** Queries the app update endpoint for [versionCode] (negative values are sent as 0). */
suspend fun GksApiService.appUpdate(versionCode: Int): JsonObject =
    get("app_update", mapOf("version_code" to versionCode.coerceAtLeast(0).toString()))
