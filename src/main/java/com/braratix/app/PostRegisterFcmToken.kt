package com.braratix.app

import com.google.gson.JsonObject

/**
 * The caller puts the token inside body; nothing here reads or validates it.
 */
suspend fun postRegisterFcmToken(body: JsonObject): JsonObject = GksApi.service.postJson("register_fcm_token", body)
