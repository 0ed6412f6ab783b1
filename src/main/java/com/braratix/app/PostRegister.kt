/*
 * Posts the supplied JSON body to the register endpoint and returns the JSON reply.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.register(body: JsonObject): JsonObject = postJson("register", body)
