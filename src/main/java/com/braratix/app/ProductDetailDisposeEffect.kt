/*
 * Clears the shared Razorpay payment bridge whenever this effect is disposed.
 */
package com.braratix.app

import androidx.compose.runtime.DisposableEffectResult

internal class ProductDetailDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        RazorpayPaymentBridge.clear()
    }
}
