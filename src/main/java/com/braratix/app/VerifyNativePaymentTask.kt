/*
 * Verifies a native payment with GksApi for the pending order and writes the outcome into shared
 * Compose state. A blank pending order number stops it before any request is sent. submitting is
 * true only around the call. Success stores the order number and clears the error, and failure
 * shows the API message.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal class VerifyNativePaymentTask(
    private val gatewayOrderId: String,
    private val paymentId: String,
    private val signature: String,
    private val pendingOrderNumber: MutableState<String>,
    private val checkoutError: MutableState<String?>,
    private val submitting: MutableState<Boolean>,
    private val completedOrderNumber: MutableState<String>
) {
    suspend fun execute() {
        if (pendingOrderNumber.value.isBlank()) {
            checkoutError.value = "Order number was not received. Check the status in Track Orders."
            return
        }

        submitting.value = true
        when (val result = GksApi.verifyNativePayment(pendingOrderNumber.value, gatewayOrderId, paymentId, signature)) {
            is ApiResult.Success -> {
                // Falls back to the pending number when the response has no order object or a
                // blank order_number.
                val completed = result.data.getAsJsonObject("order")
                    ?.passportString("order_number")
                    .orEmpty()
                    .ifBlank { pendingOrderNumber.value }
                completedOrderNumber.value = completed
                checkoutError.value = null
            }
            is ApiResult.Error -> checkoutError.value = result.message
        }
        submitting.value = false
    }
}
