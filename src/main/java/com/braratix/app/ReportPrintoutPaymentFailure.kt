/*
 * Passes the pending order number and a failure message to GksApi's native payment failure report.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal suspend fun reportPrintoutPaymentFailure(message: String, pendingOrderNumber: MutableState<String>) {
    GksApi.reportNativePaymentFailure(pendingOrderNumber.value, message)
}
