/*
 * Decodes the whole byte array into a Bitmap; BitmapFactory returns null when the bytes cannot be
 * decoded.
 */
package com.braratix.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

internal fun decodeDownloadBitmap(bytes: ByteArray): Bitmap? =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
