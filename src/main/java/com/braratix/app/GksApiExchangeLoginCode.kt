/*
 * Passes the caller's JSON body unchanged to postJson under "exchange_login_code".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.exchangeLoginCode(body: JsonObject): JsonObject =
    postJson("exchange_login_code", body)
