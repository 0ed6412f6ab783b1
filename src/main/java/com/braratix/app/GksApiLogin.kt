/*
 * Passes the caller's JSON body unchanged to postJson under "login".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.login(body: JsonObject): JsonObject =
    postJson("login", body)
