/*
 * Sends the failure message to the server for the current pending order number.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal suspend fun reportPaymentFailure(message: String, pendingPaymentNumber: MutableState<String>) {
    GksApi.reportNativePaymentFailure(pendingPaymentNumber.value, message)
}
