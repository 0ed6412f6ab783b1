package com.braratix.app

/** Maps a row position to the content type of the message at that position. */
class MessageItemContentType(
    val contentType: Function1<Any?, Any?>,
    val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException for a position outside items; contentType receives the
     * element itself.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
