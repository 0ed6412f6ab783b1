package com.braratix.app

import android.app.Activity
import android.content.Context
import com.google.gson.JsonObject
import com.razorpay.Checkout
import org.json.JSONObject

/**
 * Opens Razorpay's checkout for the server's `payment` object (key, order_id, amount, ...). The
 * result comes back through MainActivity to RazorpayPaymentBridge. Returns null once the checkout
 * is open, or the text of why it could not open.
 */
internal fun openNativeRazorpay(context: Context, payment: JsonObject): String? {
    val activity = context as? Activity ?: return "Payment could not be started from this screen."
    val key = payment.get("key")?.asString.orEmpty()
    if (key.isBlank()) return "Payment details were not received from the server."
    return runCatching {
        val options = JSONObject(payment.toString()).apply { remove("key") }
        Checkout().apply { setKeyID(key) }.open(activity, options)
    }.exceptionOrNull()?.let { it.message ?: "Payment could not be started. Please try again." }
}

internal fun openProductRazorpay(context: Context, payment: JsonObject): String? = openNativeRazorpay(context, payment)
internal fun openPassportRazorpay(context: Context, payment: JsonObject): String? = openNativeRazorpay(context, payment)
