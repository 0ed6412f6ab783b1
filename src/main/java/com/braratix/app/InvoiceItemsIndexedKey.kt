package com.braratix.app

class InvoiceItemsIndexedKey(
    private val getKey: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * index must be valid for items, or items[index] throws.
     */
    override fun invoke(index: Int): Any = getKey(index, items[index])
}
