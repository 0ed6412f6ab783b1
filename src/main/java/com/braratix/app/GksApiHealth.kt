/*
 * Fetches "health" through the service's get and returns the resulting JsonObject.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.health(): JsonObject = get("health")
