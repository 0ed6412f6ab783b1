/*
 * Returns null as every index's content type, after reading items to bounds-check the index.
 */
package com.braratix.app

internal class PhotoItemContentType(
    private val items: List<Int>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
