/*
 * Hosts the Compose app and receives payment results. onCreate initializes the API, connectivity
 * and UI settings, records any notification target from the launch intent, and registers the
 * messaging token. Later notification taps come in through onNewIntent and set the same shared
 * navigation fields. Payment outcomes are passed on to the callbacks held by
 * RazorpayPaymentBridge.
 */
package com.braratix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.messaging.FirebaseMessaging
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity(), PaymentResultWithDataListener {
    /**
     * The grant result is ignored, so a denial has no effect here.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // These are set up before setContent because the composed app calls GksApi and reads
        // connectivity.
        GksApi.initialize(applicationContext)
        GksConnectivityState.initialize(applicationContext)
        GksUiSettings.initialize(applicationContext)
        handleNotificationIntent(intent)
        Checkout.preload(applicationContext)
        setContent { GuruKripaApp() }

        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            lifecycleScope.launch {
                GksApi.registerFcmToken(token)
            }
        }
        // The notification permission is only requested at runtime from Android 13 (TIRAMISU) on,
        // and only when it has not been granted yet.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        // An extra is kept only when it is usable: a non-blank trimmed order number, or a positive
        // ticket id such as "42" (not "0" or "abc"). Any other value leaves the field unchanged.
        intent?.getStringExtra("open_order_number")?.trim()?.takeIf { it.isNotBlank() }?.let {
            GksNotificationNavigation.orderNumber = it
        }
        intent?.getStringExtra("open_ticket_id")?.toIntOrNull()?.takeIf { it > 0 }?.let {
            GksNotificationNavigation.ticketId = it
        }
        if (intent?.getStringExtra("open_screen") == "notifications") {
            GksNotificationNavigation.openNotificationCenter = true
        }
    }

    override fun onPaymentSuccess(razorpayPaymentId: String?, paymentData: PaymentData?) {
        // The id from PaymentData is used first, and the plain id argument is the fallback.
        val paymentId = paymentData?.paymentId?.takeIf { it.isNotBlank() } ?: razorpayPaymentId.orEmpty()
        val orderId = paymentData?.orderId.orEmpty()
        val signature = paymentData?.signature.orEmpty()
        // The success callback needs all three values; if any is blank, the error callback runs
        // instead.
        if (paymentId.isNotBlank() && orderId.isNotBlank() && signature.isNotBlank()) {
            RazorpayPaymentBridge.onSuccess?.invoke(orderId, paymentId, signature)
        } else {
            RazorpayPaymentBridge.onError?.invoke("Payment details are incomplete. Please check the payment status again.")
        }
    }

    override fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?) {
        val message = when {
            // Code 0 counts as a cancellation. For other codes, the gateway's response text is
            // shown when there is one.
            code == 0 -> "Payment was cancelled. You can try again."
            !response.isNullOrBlank() -> response
            else -> "Payment could not be completed. Please try again."
        }
        RazorpayPaymentBridge.onError?.invoke(message)
    }
}
