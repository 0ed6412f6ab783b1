package com.braratix.app

import com.google.gson.JsonObject

/**
 * The caller builds the whole JSON body; nothing is added or checked here.
 */
suspend fun postPrintoutQuote(body: JsonObject): JsonObject = GksApi.service.postJson("printout_quote", body)
