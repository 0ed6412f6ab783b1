/*
 * Fetches one product through get, sending its integer id as the "id" query value.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.product(productId: Int): JsonObject =
    get("product", mapOf("id" to productId.toString()))
