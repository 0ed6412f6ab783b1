/*
 * Builds a click handler for a ticket card that launches loadSelectedTicket in the given scope,
 * passing along the shared loading, error and selected-ticket states.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ticketCardAction(
    scope: CoroutineScope,
    ticket: JsonObject,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    selectedTicket: MutableState<JsonObject?>,
): () -> Unit = {
    scope.launch { loadSelectedTicket(ticket, loading, error, selectedTicket) }
}
