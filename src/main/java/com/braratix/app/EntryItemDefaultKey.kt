package com.braratix.app

import com.google.gson.JsonObject

/**
 * Returning null for every entry leaves the lazy list keying items by position.
 */
@Suppress("NOTHING_TO_INLINE")
internal val EntryItemDefaultKey: (JsonObject) -> Nothing? = { null }
