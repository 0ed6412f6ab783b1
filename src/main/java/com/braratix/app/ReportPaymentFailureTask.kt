/*
 * Reports a payment failure message for the pending order number to GksApi, discarding the
 * response.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal class ReportPaymentFailureTask(
    private val message: String,
    private val pendingOrderNumber: MutableState<String>
) {
    suspend fun execute() {
        GksApi.reportNativePaymentFailure(pendingOrderNumber.value, message)
    }
}
