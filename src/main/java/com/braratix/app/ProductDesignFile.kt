package com.braratix.app

import android.net.Uri

/** A file the customer picked: sent as an upload part under [name] with [mimeType]. */
data class ProductDesignFile(
    val name: String,
    val uri: Uri,
    val mimeType: String
)
