package com.braratix.app

import com.google.gson.JsonObject

/** Change account password. */
suspend fun GksApi.changePassword(body: JsonObject): JsonObject =
    service.postJson("change_password", body)
