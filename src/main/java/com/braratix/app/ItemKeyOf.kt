package com.braratix.app

// Maps a list index to the key of the item at that index.
class ItemKeyOf(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index outside items throws; key must accept null items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
