/*
 * Confirms a gateway payment with the server for the order stored by checkout, and on success
 * records the final order number and total. submitting is raised for the request and dropped on
 * both outcomes.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal suspend fun verifyProductPayment(
    gatewayOrderId: String,
    paymentId: String,
    signature: String,
    pendingOrderNumber: MutableState<String>,
    checkoutError: MutableState<String?>,
    submitting: MutableState<Boolean>,
    completedOrderNumber: MutableState<String>,
    completedTotal: MutableState<Double>
) {
    // With no pending number there is nothing to verify against, so this returns before touching
    // submitting.
    if (pendingOrderNumber.value.isBlank()) {
        checkoutError.value =
            "Order number was not received. Check the status in Track Orders."
        return
    }
    submitting.value = true
    when (val verified = GksApi.verifyNativePayment(
        pendingOrderNumber.value, gatewayOrderId, paymentId, signature
    )) {
        is ApiResult.Error -> checkoutError.value = verified.message
        is ApiResult.Success -> {
            val verifiedOrder = verified.data.getAsJsonObject("order")
            val verifiedNumber = verifiedOrder?.let { pString(it, "order_number") }.orEmpty()
            // Falls back to the pending number and the earlier total when the response omits them.
            completedOrderNumber.value =
                if (verifiedNumber.isBlank()) pendingOrderNumber.value else verifiedNumber
            completedTotal.value = verifiedOrder?.let { pDouble(it, "total") }
                ?: completedTotal.value
            checkoutError.value = null
        }
    }
    submitting.value = false
}
