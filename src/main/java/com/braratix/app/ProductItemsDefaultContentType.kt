package com.braratix.app

// Default content type selector: items are given no content type.
internal object ProductItemsDefaultContentType : (Any?) -> Any? {
    /**
     * Null for every item puts all rows in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
