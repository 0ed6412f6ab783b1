/*
 * Requests a printout quote by posting the given JSON body through postJson.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.printoutQuote(body: JsonObject): JsonObject = postJson("printout_quote", body)
