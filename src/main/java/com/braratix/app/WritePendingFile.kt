/*
 * Writes the payload bytes to the Uri through the content resolver.
 */
package com.braratix.app

import android.content.Context
import android.net.Uri

internal fun writePendingFile(context: Context, uri: Uri, pending: Pair<String, ByteArray>) {
    // A null stream becomes an exception so the caller reports it.
    val stream = context.contentResolver.openOutputStream(uri)
        ?: throw IllegalStateException("The selected file could not be opened.")
    // use closes the stream even when write throws.
    stream.use { it.write(pending.second) }
}
