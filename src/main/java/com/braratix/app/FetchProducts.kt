/*
 * Fetches products through get, passing the caller's query map as the request parameters.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.products(query: Map<String, String>): JsonObject = get("products", query)
