/*
 * Passes the caller's JSON body unchanged to postJson under "mark_notification_read".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.markNotificationRead(body: JsonObject): JsonObject =
    postJson("mark_notification_read", body)
