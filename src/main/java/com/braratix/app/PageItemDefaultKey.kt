package com.braratix.app

import android.graphics.Bitmap

/**
 * Null for every page keys pages by their position in the list.
 */
@Suppress("NOTHING_TO_INLINE")
internal val PageItemDefaultKey: (Bitmap) -> Nothing? = { null }
