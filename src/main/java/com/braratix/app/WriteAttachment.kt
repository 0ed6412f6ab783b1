/*
 * Writes the pending attachment bytes to the URI the user chose, doing the I/O on Dispatchers.IO.
 * It shows a toast on success and puts a message into error on failure.
 */
package com.braratix.app

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.writeAttachment(
    context: Context,
    uri: Uri,
    pending: Pair<String, ByteArray>,
    error: MutableState<String?>,
) {
    runCatching {
        withContext(Dispatchers.IO) {
            // A null stream becomes an exception, so runCatching sends it to the failure branch.
            context.contentResolver.openOutputStream(uri)?.use { it.write(pending.second) }
                ?: throw IllegalStateException("The selected file could not be opened.")
        }
    }.onSuccess {
        // Runs after withContext returns, back on the caller's dispatcher.
        Toast.makeText(context, "Attachment saved.", Toast.LENGTH_LONG).show()
    }.onFailure { e ->
        error.value = e.message ?: "Attachment could not be saved."
    }
}
