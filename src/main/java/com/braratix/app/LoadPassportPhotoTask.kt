/*
 * Holds a context and image URI and runs loadPassportPhoto on them when load is called.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

internal class LoadPassportPhotoTask(
    private val context: Context,
    private val uri: Uri
) {
    fun load(): Pair<Bitmap, ProductDesignFile>? = loadPassportPhoto(context, uri)
}
