package com.braratix.app

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item at this index and applies key; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
