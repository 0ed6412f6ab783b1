package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

// Renders one recommended product row; clicking it reports the product id.
class ItemContent(
    private val items: List<Any?>,
    private val onProduct: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Cast throws unless every item is a non-null JsonObject.
        val product = items[index] as JsonObject
        // The id is read on each click, not while rendering.
        RecommendedProductCard(product = product, onClick = { onProduct(successInt(product, "id")) })
    }
}
