package com.braratix.app

import android.graphics.Bitmap

class InvoiceItemsIndexedKey(
    private val getKey: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * index must be valid for items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = getKey(index, items[index])
}

// Content type for the preview page LazyColumn: every page shares the same (null) type.
internal class InvoicePageContentType(private val items: List<Bitmap>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws here, before the shared null type is returned.
        items[index]
        return null
    }
}
