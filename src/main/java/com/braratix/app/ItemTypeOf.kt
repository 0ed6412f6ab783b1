package com.braratix.app

// Maps a list index to the content type of the item at that index.
class ItemTypeOf(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index outside items throws; contentType may receive a null item.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
