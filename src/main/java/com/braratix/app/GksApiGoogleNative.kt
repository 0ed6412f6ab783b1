/*
 * Passes the caller's JSON body unchanged to postJson under "google_native".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.googleNative(body: JsonObject): JsonObject =
    postJson("google_native", body)
