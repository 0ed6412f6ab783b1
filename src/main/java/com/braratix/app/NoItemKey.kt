/*
 * Singleton function that accepts any item and always returns null.
 */
package com.braratix.app

object NoItemKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
