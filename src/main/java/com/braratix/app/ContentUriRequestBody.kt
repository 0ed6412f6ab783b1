package com.braratix.app

import android.content.Context
import android.net.Uri
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Streams a content Uri as a request body, so an upload is never read whole into memory.
 */
class ContentUriRequestBody(
    private val context: Context,
    private val uri: Uri,
    private val mimeType: String
) : RequestBody() {
    override fun contentType(): MediaType? = mimeType.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) {
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read the selected file.")
        input.source().use { sink.writeAll(it) }
    }
}
