/*
 * Posts the caller's JSON body to register_fcm_token and returns the service's JSON reply.
 */
package com.braratix.app

import com.google.gson.JsonObject

suspend fun GksApiService.registerFcmToken(body: JsonObject): JsonObject = postJson("register_fcm_token", body)
