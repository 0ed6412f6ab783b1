/*
 * Draws the JSON product at a list index as a HomeProductCard whose click passes the homeInt value
 * of its "id" to onProduct.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class ProductItemContent(private val items: List<Any?>, private val onProduct: (Int) -> Unit, ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws unless every item in the list is a JsonObject.
        val product = items[index] as JsonObject
        HomeProductCard(product) { onProduct(product.homeInt("id")) }
    }
}
