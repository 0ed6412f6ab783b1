package com.braratix.app

import com.google.gson.JsonObject

/**
 * The body is forwarded unchanged, so the caller must supply every registration field.
 */
suspend fun postRegister(body: JsonObject): JsonObject = GksApi.service.postJson("register", body)
