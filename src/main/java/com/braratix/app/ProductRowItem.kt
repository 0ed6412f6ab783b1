/*
 * Draws one row of a product grid inside a lazy list. The invoke operator looks up the row's
 * products by index and sets them side by side with equal weights. Each card's click handler is
 * built from the shared coroutine scope and the loading, error and selected-product states given
 * to the constructor.
 */
package com.braratix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

import kotlinx.coroutines.CoroutineScope

class ProductRowItem(
    private val items: List<List<JsonObject>>,
    private val scope: CoroutineScope,
    private val detailLoading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val selectedProduct: MutableState<JsonObject?>,
) {
        @Composable
        operator fun invoke(itemScope: LazyItemScope, index: Int) {
            // An index outside items throws; an empty inner list draws an empty Row.
            val row = items[index]
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { product ->
                    val onClick = remember(scope, product) {
                        productClickHandler(product, scope, detailLoading, error, selectedProduct)
                    }
                    // Every card has weight 1, so n cards share equally the width left after the
                    // 12dp gaps.
                    ProductGridCard(
                        product = product,
                        onClick = onClick,
                        modifier = Modifier.weight(1f),
                    )
                }
                // Pads a single-item row so its card keeps the column width.
                if (row.size == 1) {
                    // The card and spacer each take weight 1, so the lone card gets half the row,
                    // the same as in a two-card row.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
}
