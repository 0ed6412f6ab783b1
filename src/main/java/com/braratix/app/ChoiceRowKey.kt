/*
 * Maps a list index to a key computed from items[index] by key.
 */
package com.braratix.app

internal class ChoiceRowKey(
    private val key: (Any?) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
