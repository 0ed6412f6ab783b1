package com.braratix.app

import android.graphics.Bitmap

/**
 * Null for every page puts all pages in one shared content type.
 */
@Suppress("NOTHING_TO_INLINE")
internal val PageItemDefaultContentType: (Bitmap) -> Nothing? = { null }
