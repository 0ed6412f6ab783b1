package com.braratix.app

import com.google.gson.JsonObject

/**
 * The caller builds the credentials body; this adds no fields.
 */
suspend fun login(body: JsonObject): JsonObject =
    GksApi.service.postJson("login", body)
