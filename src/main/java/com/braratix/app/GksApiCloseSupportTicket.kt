package com.braratix.app

import com.google.gson.JsonObject

/** Closes a support ticket. */
suspend fun GksApiService.closeSupportTicket(body: JsonObject): JsonObject =
    postJson("close_support_ticket", body)
