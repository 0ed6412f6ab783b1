/*
 * Builds a click handler for a message that reads its id and starts the suspending attachment
 * download in the given scope, returning at once.
 */
package com.braratix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun messageSaveAction(
    message: JsonObject,
    scope: CoroutineScope,
    sending: MutableState<Boolean>,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    pendingSave: MutableState<Pair<String, ByteArray>?>,
    error: MutableState<String?>,
): () -> Unit = {
    val id = message.supportInt("id")
    scope.launch {
        // The id is passed on its own, but the whole message is still needed for the attachment
        // name.
        downloadAttachment(id, sending, message, launcher, pendingSave, error)
    }
}
