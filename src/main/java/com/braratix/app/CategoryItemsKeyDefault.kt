package com.braratix.app

// Default key selector: items are given no explicit key.
internal object CategoryItemsKeyDefault : (Any?) -> Any? {
    /**
     * A null key lets the lazy list fall back to the item's position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
