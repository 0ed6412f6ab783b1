package com.braratix.app

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
