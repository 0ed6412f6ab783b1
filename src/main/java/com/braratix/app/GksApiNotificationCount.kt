/*
 * Fetches "notification_count" through the service's get and returns its JsonObject.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.notificationCount(): JsonObject = get("notification_count")
