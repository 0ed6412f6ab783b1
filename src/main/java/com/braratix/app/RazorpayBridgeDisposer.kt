/*
 * Clears the Razorpay payment bridge when a Compose disposable effect ends.
 */
package com.braratix.app

import androidx.compose.runtime.DisposableEffectResult

internal class RazorpayBridgeDisposer : DisposableEffectResult {
    override fun dispose() {
        RazorpayPaymentBridge.clear()
    }
}
