/*
 * Sends the reply text and optional attachment for a ticket, then shows the updated ticket from
 * the response and clears the reply form, or shows the error.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun replyToTicket(
    ticket: JsonObject,
    reply: MutableState<String>,
    replyAttachment: MutableState<ProductDesignFile?>,
    selectedTicket: MutableState<JsonObject?>,
    error: MutableState<String?>,
    sending: MutableState<Boolean>,
) {
    val result = GksApi.replySupportTicket(
        ticketId = ticket.supportInt("id"),
        message = reply.value,
        attachment = replyAttachment.value,
    )
    when (result) {
        is ApiResult.Success -> {
            selectedTicket.value = result.data.getAsJsonObject("ticket")
            // Clearing only on success keeps the typed reply and attachment for a retry after an
            // error.
            reply.value = ""
            replyAttachment.value = null
        }
        is ApiResult.Error -> error.value = result.message
    }
    sending.value = false
}
