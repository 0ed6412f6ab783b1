/*
 * Turns a per-bitmap key function into an index-based one via items[index].
 */
package com.braratix.app

import android.graphics.Bitmap

@Suppress("NOTHING_TO_INLINE")
internal inline fun PageItemKey(
    crossinline key: (Bitmap) -> Any,
    items: List<Bitmap>,
): (Int) -> Any = { index -> key(items[index]) }
