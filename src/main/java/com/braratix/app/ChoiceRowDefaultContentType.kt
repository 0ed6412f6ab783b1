package com.braratix.app

/** Default content type for choice items: always null. */
internal object ChoiceRowDefaultContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
