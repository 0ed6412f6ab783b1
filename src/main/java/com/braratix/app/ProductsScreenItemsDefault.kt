package com.braratix.app

/**
 * Always returns null, whatever item it is given.
 */
internal object ProductsScreenItemsDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
