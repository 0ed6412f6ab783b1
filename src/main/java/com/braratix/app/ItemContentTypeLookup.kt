package com.braratix.app

import com.google.gson.JsonObject

/** Returns a LazyColumn content type for one list row. */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<JsonObject>,
) : (Int) -> Any? {

    /**
     * The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/** Returns a content type for one row of a list of any items. */
class AnyItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Like the key lookup, but contentType may return null for an item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
