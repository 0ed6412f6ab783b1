package com.braratix.app

/** Content type for every ticket row: none. */
object TicketItemDefaultContentType : Function1<Any?, Any?> {
    /**
     * Null for every row puts all ticket rows in one shared content type.
     */
    override fun invoke(it: Any?) = null
}
