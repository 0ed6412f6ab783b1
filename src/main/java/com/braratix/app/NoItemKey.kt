package com.braratix.app

/**
 * Always returns null, whatever item it is given.
 */
object NoItemKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? = null
}
