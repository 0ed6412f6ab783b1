package com.braratix.app

import com.google.gson.JsonObject

/**
 * The body goes straight to postJson; this wrapper adds no fields.
 */
suspend fun googleNative(body: JsonObject): JsonObject =
    GksApi.service.postJson("google_native", body)
