/*
 * Builds the body that a lazy list shows at each index of a list of download entries. For an index
 * it fetches the JsonObject, reads its "id" through downloadString, and marks the card as
 * downloading when that id equals busyId's current value. Reading busyId.value here makes the item
 * recompose whenever the busy id changes. The card receives a primary and a secondary action, and
 * both get the same state holders.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

@Suppress("NOTHING_TO_INLINE")
internal inline fun EntryItemContent(
    items: List<JsonObject>,
    scope: CoroutineScope,
    saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    context: Context,
    busyId: MutableState<String?>,
    error: MutableState<String?>,
    pendingSave: MutableState<Pair<String, ByteArray>?>,
    previewTitle: MutableState<String?>,
    pdfPages: MutableState<List<Bitmap>>,
    imagePreview: MutableState<Bitmap?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    val id = entry.downloadString("id")
    val downloadingThis = busyId.value == id
    DownloadEntryCard(
        entry,
        downloadingThis,
        remember(scope, saveLauncher, context, entry) {
            // The remember keys are scope, saveLauncher, context and entry. The MutableState
            // holders are not keys, so a new action is built only when one of those four changes.
            DownloadEntryPrimaryAction(
                entry, scope, busyId, error, saveLauncher, pendingSave, context,
                previewTitle, pdfPages, imagePreview,
            )
        },
        remember(scope, saveLauncher, context, entry) {
            // Using the same keys as the primary action means both callbacks are rebuilt together.
            DownloadEntrySecondaryAction(
                entry, scope, busyId, error, saveLauncher, pendingSave, context,
                previewTitle, pdfPages, imagePreview,
            )
        },
    )
}
