/*
 * Click handler that selects an order. It clears any notice and error, then stores the order's
 * order_number as the selected number.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class OrderSelectionClick(
    private val order: JsonObject,
    private val notice: MutableState<String?>,
    private val error: MutableState<String?>,
    private val selectedNumber: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        notice.value = null
        error.value = null
        selectedNumber.value = oString(order, "order_number")
    }
}
