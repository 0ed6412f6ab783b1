/*
 * Adapts a per-item key lambda into a lookup by index into items.
 */
package com.braratix.app

private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
