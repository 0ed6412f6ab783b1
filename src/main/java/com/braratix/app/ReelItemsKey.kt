/*
 * Maps a list index to the key that the given lambda returns for items[index].
 */
package com.braratix.app

internal class ReelItemsKey(private val key: (Any?) -> Any?, private val items: List<Any?>, ) : (Any?) -> Any? {
    /**
     * The untyped index must be a Number, narrowed with toInt first.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())
    operator fun invoke(index: Int): Any? = key(items[index])
}
