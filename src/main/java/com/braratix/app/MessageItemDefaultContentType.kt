package com.braratix.app

/** Content type for every message row: none. */
object MessageItemDefaultContentType : Function1<Any?, Any?> {
    /**
     * Null for every row puts all message rows in one shared content type.
     */
    override fun invoke(it: Any?) = null
}
