package com.braratix.app

import com.google.gson.JsonObject

/**
 * The id goes as a query value in decimal text, e.g. 42 becomes "42".
 */
suspend fun fetchProduct(productId: Int): JsonObject =
    GksApi.service.get("product", mapOf("id" to productId.toString()))
