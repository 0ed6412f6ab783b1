package com.braratix.app

import com.google.gson.JsonObject

/** Change account password. */
suspend fun GksApiService.changePassword(body: JsonObject): JsonObject =
    postJson("change_password", body)
