/*
 * When the Compose effect is disposed, clears RazorpayPaymentBridge and then closes the ML Kit
 * segmenter.
 */
package com.braratix.app

import androidx.compose.runtime.DisposableEffectResult
import com.google.mlkit.vision.segmentation.Segmenter

class SegmenterDisposable(private val segmenter: Segmenter) : DisposableEffectResult {
    override fun dispose() {
        RazorpayPaymentBridge.clear()
        segmenter.close()
    }
}
