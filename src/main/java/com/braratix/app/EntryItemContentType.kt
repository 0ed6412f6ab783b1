/*
 * Turns a per-entry content-type function into an index-based one by looking up items[index].
 */
package com.braratix.app

import com.google.gson.JsonObject

@Suppress("NOTHING_TO_INLINE")
internal inline fun EntryItemContentType(
    crossinline contentType: (JsonObject) -> Any?,
    items: List<JsonObject>,
): (Int) -> Any? = { index -> contentType(items[index]) }
