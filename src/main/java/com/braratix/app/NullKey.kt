package com.braratix.app

// Default key for lazy list items: no explicit key.
private object NullKey : (Any) -> Nothing? { override fun invoke(any: Any): Nothing? = null }
