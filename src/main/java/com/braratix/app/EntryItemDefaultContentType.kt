package com.braratix.app

import com.google.gson.JsonObject

/**
 * Returning null for every entry puts all rows in one shared content type.
 */
@Suppress("NOTHING_TO_INLINE")
internal val EntryItemDefaultContentType: (JsonObject) -> Nothing? = { null }
