package com.braratix.app

// Default content type for list items: none.
class NullItemType : (Any?) -> Any? {
    /**
     * Ignores the item, so every item, even null, yields null.
     */
    override fun invoke(item: Any?): Any? = null
}
