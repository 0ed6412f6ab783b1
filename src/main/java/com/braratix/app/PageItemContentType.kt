/*
 * Turns a per-bitmap content-type function into an index-based one by looking up items[index].
 */
package com.braratix.app

import android.graphics.Bitmap

@Suppress("NOTHING_TO_INLINE")
internal inline fun PageItemContentType(
    crossinline contentType: (Bitmap) -> Any?,
    items: List<Bitmap>,
): (Int) -> Any? = { index -> contentType(items[index]) }
