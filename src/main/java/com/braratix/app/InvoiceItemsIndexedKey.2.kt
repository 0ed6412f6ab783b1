package com.braratix.app

import android.graphics.Bitmap

// Content type for the preview page LazyColumn: every page shares the same (null) type.
private class InvoiceItemsIndexedKey(private val items: List<Bitmap>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, before the shared null type is returned.
        items[index]
        return null
    }
}
