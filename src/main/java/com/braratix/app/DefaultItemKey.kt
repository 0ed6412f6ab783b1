package com.braratix.app

/** Default LazyColumn content type: always null. */
object DefaultItemKey : (Any?) -> Any? by {
    /**
     * Every row gets the same null value, so all rows share one content type.
     */
    null
}
