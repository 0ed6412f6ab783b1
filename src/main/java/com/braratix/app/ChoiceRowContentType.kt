/*
 * Maps a list index to a content type computed from items[index] by contentType.
 */
package com.braratix.app

internal class ChoiceRowContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
