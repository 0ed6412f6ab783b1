/*
 * A single function object that ignores its argument and returns null.
 */
package com.braratix.app

object NullItemLambda : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
