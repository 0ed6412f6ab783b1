/*
 * Posts the caller-built JSON body unchanged to the delete_address endpoint and returns the JSON
 * reply.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.deleteAddress(body: JsonObject): JsonObject =
    postJson("delete_address", body)
