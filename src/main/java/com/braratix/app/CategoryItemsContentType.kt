/*
 * Maps a list index to the contentType that the given lambda returns for the item at that
 * position.
 */
package com.braratix.app

internal class CategoryItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>, ) : (Any?) -> Any? {
    /**
     * The untyped index must be a Number, and it is narrowed with toInt before the lookup.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
