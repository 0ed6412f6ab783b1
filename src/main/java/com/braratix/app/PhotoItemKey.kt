/*
 * Builds a lazy-list item key by passing the index and its photo id to key.
 */
package com.braratix.app

internal class PhotoItemKey(
    private val key: (Int, Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val id = items[index]
        return key(index, id)
    }
}
