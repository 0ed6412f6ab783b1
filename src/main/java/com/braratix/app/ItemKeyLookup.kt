package com.braratix.app

import com.google.gson.JsonObject

/** Returns a LazyColumn key for one list row. */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {

    /**
     * The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}

/** Returns a key for one row of a list of any items. */
class AnyItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item at this index and applies key; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
