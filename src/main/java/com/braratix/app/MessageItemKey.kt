package com.braratix.app

/** Maps a row position to the key of the message at that position. */
class MessageItemKey(
    val key: Function1<Any?, Any?>,
    val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for a position outside items; key receives the element, not
     * the position.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
