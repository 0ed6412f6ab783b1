/*
 * Fetches orders by calling the service's get with the endpoint name "orders".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.orders(): JsonObject = get("orders")
