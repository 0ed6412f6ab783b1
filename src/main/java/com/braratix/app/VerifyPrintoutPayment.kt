/*
 * Checks a gateway payment result (order id, payment id and signature) for the pending order
 * through GksApi. On success it records the completed order number and total in Compose state.
 * orderSubmitting is raised during the request and cleared afterwards, and an error result only
 * sets checkoutError.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal suspend fun verifyPrintoutPayment(
    gatewayOrderId: String,
    paymentId: String,
    signature: String,
    pendingOrderNumber: MutableState<String>,
    checkoutError: MutableState<String?>,
    orderSubmitting: MutableState<Boolean>,
    completedOrderNumber: MutableState<String?>,
    completedOrderTotal: MutableState<Double>,
    quoteTotal: MutableState<Double?>,
) {
    // This guard runs before any request, and it also clears an orderSubmitting flag left on by an
    // earlier step.
    if (pendingOrderNumber.value.isBlank()) {
        checkoutError.value = "Order number was not received. Check the payment status in My Orders."
        orderSubmitting.value = false
        return
    }

    orderSubmitting.value = true
    checkoutError.value = null
    when (val verification = GksApi.verifyNativePayment(
        pendingOrderNumber.value,
        gatewayOrderId,
        paymentId,
        signature,
    )) {
        is ApiResult.Success -> {
            val order = verification.data.getAsJsonObject("order")
            // Falls back to the pending number and the quoted total when the response has no
            // order or leaves them null.
            completedOrderNumber.value = order?.get("order_number")?.takeUnless { it.isJsonNull }?.asString ?: pendingOrderNumber.value
            completedOrderTotal.value = order?.get("total")?.takeUnless { it.isJsonNull }?.asDouble ?: (quoteTotal.value ?: 0.0)
        }
        is ApiResult.Error -> checkoutError.value = verification.message
    }
    orderSubmitting.value = false
}
