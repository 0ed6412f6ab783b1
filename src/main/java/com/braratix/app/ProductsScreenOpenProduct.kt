/*
 * Click handler for a listed product: reads the product's id from its JSON and starts loading its
 * details into the shared loading, error and selected-product state.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ProductsScreenOpenProduct(
    private val product: JsonObject,
    private val scope: CoroutineScope,
    private val detailLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selectedProduct: MutableState<JsonObject?>
) : () -> Unit {
    override fun invoke() {
        val id = pInt(product, "id")
        loadProduct(scope, detailLoading, error, selectedProduct, id)
    }
}
