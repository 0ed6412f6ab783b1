package com.braratix.app

import com.google.gson.JsonObject

/**
 * The query map is forwarded as is; an empty map sends no query entries.
 */
suspend fun fetchProducts(query: Map<String, String>): JsonObject = GksApi.service.get("products", query)
