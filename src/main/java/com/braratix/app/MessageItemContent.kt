/*
 * Renders one row of the message list: it takes the message at the given index, keeps a save
 * action cached in the composition and draws TicketMessageBubble with that action. The dirty flags
 * decide whether the row runs again or keeps its earlier output. The cached action comes from
 * messageSaveAction and captures scope, the save launcher and the sending, pendingSave and error
 * holders, so each row shares that state with the rest of the screen.
 */
package com.braratix.app

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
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

/** Row content of the message list: shows a bubble per message and remembers its save action. */
@OptIn(InternalComposeApi::class)
class MessageItemContent(
    val items: List<*>,
    val scope: CoroutineScope,
    val saveAttachment: ManagedActivityResultLauncher<String, Uri?>,
    val sending: MutableState<Boolean>,
    val pendingSave: MutableState<Pair<String, ByteArray>?>,
    val error: MutableState<String?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 0x6 carry the item scope's status; when the caller leaves them at zero, the
        // composer compares the scope itself and records 4 if it differs or 2 if it is the same.
        if (changed and 0x6 == 0) {
            dirty = (if (composer.changed(itemScope)) 4 else 2) or changed
        }
        // The index gets the same treatment in bits 0x30: 32 if it changed, 16 if not.
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Example: with changed = 0 and neither input changed, dirty = 2 or 16 = 0x12, and 0x12
        // and 0x93 is 0x12, not 0x92, so the body runs; the first argument is false only when
        // 0x80, 0x10 and 0x2 are set and 0x1 is clear.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if index is out of range or the element is not a JsonObject.
            val message = items[index] as JsonObject
            composer.startReplaceGroup(219219050)
            sourceInformation(composer, "CN(message)*250@12767L846,248@12656L983:SupportTicketsScreen.kt#dz7uu2")
            sourceInformationMarkerStart(composer, -1239850992, "CC(remember):SupportTicketsScreen.kt#9igjgp")
            // The action is rebuilt only when the message, scope or launcher instance changes, or
            // on the first pass while the slot still holds Composer.Empty; new sending,
            // pendingSave or error holder instances do not trigger a rebuild.
            val invalid = composer.changedInstance(message) or composer.changedInstance(scope) or
                composer.changedInstance(this.saveAttachment)
            var saveAttachment = composer.rememberedValue()
            if (invalid || saveAttachment === Composer.Empty) {
                saveAttachment = messageSaveAction(message, scope, sending, this.saveAttachment, pendingSave, error)
                composer.updateRememberedValue(saveAttachment)
            }
            @Suppress("UNCHECKED_CAST")
            val onSave = saveAttachment as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            TicketMessageBubble(message, onSave, composer, 0)
            // Closes the group opened by startReplaceGroup, so every path through the body must
            // reach it.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing is recomputed, and the row keeps what it emitted in the previous pass.
            composer.skipToGroupEnd()
        }
    }
}
