package com.braratix.app

import com.google.gson.JsonObject

/**
 * The caller builds the body; this passes it straight to postJson.
 */
suspend fun exchangeLoginCode(body: JsonObject): JsonObject =
    GksApi.service.postJson("exchange_login_code", body)
