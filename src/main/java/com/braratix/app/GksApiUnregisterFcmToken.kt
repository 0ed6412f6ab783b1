/*
 * Builds a new body holding only the fcm_token property and posts it to "unregister_fcm_token".
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.unregisterFcmToken(fcmToken: String): JsonObject {
    val body = JsonObject()
    body.addProperty("fcm_token", fcmToken)
    return postJson("unregister_fcm_token", body)
}
