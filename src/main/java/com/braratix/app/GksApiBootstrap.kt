/*
 * Adds a suspending extension call that reads the bootstrap endpoint, sending no query parameters.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.bootstrap(): JsonObject = get("bootstrap")
