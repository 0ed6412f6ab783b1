package com.braratix.app

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Like the key lookup, but contentType may return null for an item.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
