/*
 * Turns a per-entry key function into an index-based one via items[index].
 */
package com.braratix.app

import com.google.gson.JsonObject

@Suppress("NOTHING_TO_INLINE")
internal inline fun EntryItemKey(
    crossinline key: (JsonObject) -> Any,
    items: List<JsonObject>,
): (Int) -> Any = { index -> key(items[index]) }
