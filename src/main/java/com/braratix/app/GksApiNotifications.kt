/*
 * Fetches "notifications" through the service's get and returns its JsonObject.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.notifications(): JsonObject = get("notifications")
