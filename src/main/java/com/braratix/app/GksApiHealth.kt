package com.braratix.app

import com.google.gson.JsonObject

/**
 * A GET of "health" with no parameters; returns the raw JSON object.
 */
suspend fun health(): JsonObject = GksApi.service.get("health")
