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
