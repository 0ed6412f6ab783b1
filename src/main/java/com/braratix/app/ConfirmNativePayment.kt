/*
 * Verifies a finished native payment with the server for the pending order number and writes the
 * outcome into shared Compose state. On success it sets a notice, clears the error and calls
 * refreshAll. On failure it shows the server's message.
 */
package com.braratix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal suspend fun confirmNativePayment(
    gatewayOrderId: String,
    paymentId: String,
    signature: String,
    pendingPaymentNumber: MutableState<String>,
    error: MutableState<String?>,
    paymentLoading: MutableState<Boolean>,
    notice: MutableState<String?>,
    refreshKey: MutableIntState,
    selectedNumber: MutableState<String?>,
    detailRefreshKey: MutableIntState,
) {
    // A blank pending number stops here, before paymentLoading is set and before any API call.
    if (pendingPaymentNumber.value.isBlank()) {
        error.value = "Order number was not received. Refresh and check the payment status."
        return
    }

    paymentLoading.value = true
    when (val result = GksApi.verifyNativePayment(pendingPaymentNumber.value, gatewayOrderId, paymentId, signature)) {
        is ApiResult.Success -> {
            notice.value = "Payment successful. Your order has been updated."
            error.value = null
            refreshAll(refreshKey, selectedNumber, detailRefreshKey)
        }
        is ApiResult.Error -> error.value = result.message
    }
    // Reached after both result branches, so the flag is cleared whether verification succeeded or
    // failed.
    paymentLoading.value = false
}
