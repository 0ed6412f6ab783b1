/*
 * Strips every non-digit from the order number before querying "order", so "A-12 3" is sent as
 * number=123.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.order(orderNumber: String): JsonObject {
    val digits = orderNumber.filter { it.isDigit() }
    return get("order", mapOf("number" to digits))
}
