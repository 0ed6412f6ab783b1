package com.braratix.app

import com.google.gson.JsonObject

/** Closes a support ticket. */
suspend fun GksApi.closeSupportTicket(body: JsonObject): JsonObject =
    service.postJson("close_support_ticket", body)
