/*
 * Loads the full ticket for a list entry by taking its id and handing it to loadTicket with the
 * same shared states.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun loadSelectedTicket(
    ticket: JsonObject,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    selectedTicket: MutableState<JsonObject?>,
) {
    loadTicket(loading, error, selectedTicket, ticket.supportInt("id"))
}
