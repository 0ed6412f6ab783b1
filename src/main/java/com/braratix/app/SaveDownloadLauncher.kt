/*
 * Saves a pending file, given as a name and its bytes, to a chosen Uri. On success it shows a
 * toast naming the file; on failure it puts the error message into the shared error state.
 */
package com.braratix.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveDownloadLauncher(
    context: Context,
    uri: Uri,
    pending: Pair<String, ByteArray>,
    error: MutableState<String?>,
) {
    runCatching {
        // Blocking stream writes run on the IO dispatcher, and any exception reaches runCatching.
        withContext(Dispatchers.IO) {
            writePendingFile(context, uri, pending)
        }
    }.onSuccess {
        Toast.makeText(context, "${pending.first} saved.", Toast.LENGTH_LONG).show()
    }.onFailure {
        error.value = it.message ?: "File could not be saved."
    }
}
