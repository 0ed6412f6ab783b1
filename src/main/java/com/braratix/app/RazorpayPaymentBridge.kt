/*
 * A process-wide singleton holds one success callback (order, payment and signature ids) and one
 * error callback, which any code can set, read or call.
 */
package com.braratix.app

object RazorpayPaymentBridge {
    private var onSuccessHandler: ((orderId: String, paymentId: String, signature: String) -> Unit)? = null
    private var onErrorHandler: ((message: String) -> Unit)? = null

    var onSuccess: ((orderId: String, paymentId: String, signature: String) -> Unit)?
        get() = onSuccessHandler
        set(value) { onSuccessHandler = value }

    var onError: ((message: String) -> Unit)?
        get() = onErrorHandler
        set(value) { onErrorHandler = value }

    /**
     * After this, a caller that reads a handler gets null.
     */
    fun clear() {
        onSuccessHandler = null
        onErrorHandler = null
    }
}
