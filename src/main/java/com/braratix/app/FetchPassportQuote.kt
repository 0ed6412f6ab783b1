/*
 * Requests a passport quote through get, sending quantity as text, so 3 becomes "3".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.passportQuote(speed: String, quantity: Int): JsonObject =
    get("passport_quote", mapOf("speed" to speed, "quantity" to quantity.toString()))
