/*
 * Downloads a message's attachment, keeps its name and bytes in pendingSave, and opens the save
 * picker through the launcher; a failure goes to error instead.
 */
package com.braratix.app

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun downloadAttachment(
    id: Int,
    sending: MutableState<Boolean>,
    message: JsonObject,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    pendingSave: MutableState<Pair<String, ByteArray>?>,
    error: MutableState<String?>,
) {
    sending.value = true
    val result = GksApi.downloadSupportAttachment(id)
    result.onSuccess { bytes ->
        val name = message.supportString("attachment_name").ifBlank { "support-attachment" }
        // Keep the bytes until the user has picked where to save them
        pendingSave.value = name to bytes
        launcher.launch(name)
    }
    result.onFailure { error.value = it.message ?: "Attachment could not be downloaded." }
    // Reached after success or failure, so on success the picker may still be open while the bytes
    // wait in pendingSave.
    sending.value = false
}
