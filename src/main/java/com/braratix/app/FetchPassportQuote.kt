package com.braratix.app

import com.google.gson.JsonObject

/**
 * Quantity is sent as decimal text, e.g. 3 becomes "3"; speed passes through unchanged.
 */
suspend fun fetchPassportQuote(speed: String, quantity: Int): JsonObject =
    GksApi.service.get("passport_quote", mapOf("speed" to speed, "quantity" to quantity.toString()))
