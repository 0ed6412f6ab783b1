/*
 * Reports a failed gateway payment against the pending order number, passing the message
 * unchanged.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal suspend fun reportProductPaymentFailure(
    pendingOrderNumber: MutableState<String>,
    message: String
) {
    GksApi.reportNativePaymentFailure(pendingOrderNumber.value, message)
}
