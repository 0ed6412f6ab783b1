/*
 * Gives every lazy-list item the same null content type.
 */
package com.braratix.app

internal object ProductRowDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
