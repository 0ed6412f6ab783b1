/*
 * Renders one row of the ticket list by reading the ticket at the given index and drawing
 * SupportTicketCard with a cached open action. The action comes from ticketCardAction and shares
 * the loading, error and selectedTicket holders with the rest of the screen. Whether the row runs
 * again is decided from the item scope and the index, in the same way as in the message rows.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

/** Row content of the ticket list: shows a card per ticket and remembers its open action. */
@OptIn(InternalComposeApi::class)
class TicketItemContent(
    val items: List<*>,
    val scope: CoroutineScope,
    val loading: MutableState<Boolean>,
    val error: MutableState<String?>,
    val selectedTicket: MutableState<JsonObject?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 0x6 == 0) {
            // If the caller gives no status for the scope in bits 0x6, the composer compares it: 4
            // means changed, 2 means unchanged.
            dirty = (if (composer.changed(itemScope)) 4 else 2) or changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The row is skipped only when bits 0x80, 0x10 and 0x2 are set and 0x1 is clear; for
        // example, a dirty value of 0x92 gives false here.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // The cast fails for any element that is not a JsonObject, and items must contain
            // index.
            val ticket = items[index] as JsonObject
            composer.startReplaceGroup(-118131772)
            sourceInformation(composer, "CN(ticket)*215@10937L100,215@10911L126:SupportTicketsScreen.kt#dz7uu2")
            sourceInformationMarkerStart(composer, 1520210757, "CC(remember):SupportTicketsScreen.kt#9igjgp")
            // Only a new scope or ticket instance, or an empty slot on the first pass, causes a
            // fresh action to be built and stored.
            val invalid = composer.changedInstance(scope) or composer.changedInstance(ticket)
            var openTicket = composer.rememberedValue()
            if (invalid || openTicket === Composer.Empty) {
                openTicket = ticketCardAction(scope, ticket, loading, error, selectedTicket)
                composer.updateRememberedValue(openTicket)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpen = openTicket as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            SupportTicketCard(ticket, onOpen, composer, 0)
            // Pairs with startReplaceGroup; the trace end below pairs with traceEventStart only
            // while tracing is active.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // The composer skips this row and keeps the card it drew before.
            composer.skipToGroupEnd()
        }
    }
}
