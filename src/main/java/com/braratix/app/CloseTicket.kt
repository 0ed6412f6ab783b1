/*
 * Asks the API to close a ticket by its id, then either swaps in the updated ticket from the
 * response or shows the error message; sending is cleared in both cases.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun closeTicket(
    ticket: JsonObject,
    selectedTicket: MutableState<JsonObject?>,
    error: MutableState<String?>,
    sending: MutableState<Boolean>,
) {
    val result = GksApi.closeSupportTicket(ticket.supportInt("id"))
    when (result) {
        is ApiResult.Success -> selectedTicket.value = result.data.getAsJsonObject("ticket")
        is ApiResult.Error -> error.value = result.message
    }
    sending.value = false
}
