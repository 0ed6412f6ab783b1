/*
 * Creates a printout order through GksApi when none is pending, then starts native payment for it,
 * reporting progress and errors through Compose state holders. The order number is stored in
 * pendingOrderNumber, so a retry after a failed payment start skips order creation and reuses the
 * same order. If the server says payment is already complete, the order is marked completed at
 * once. Otherwise the gateway details go to openNativeRazorpay, and no completed state is set
 * here. orderSubmitting is set on entry and cleared before each return.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.runtime.MutableState

internal suspend fun submitPrintoutOrder(
    context: Context,
    orderSubmitting: MutableState<Boolean>,
    checkoutError: MutableState<String?>,
    pendingOrderNumber: MutableState<String>,
    files: MutableState<List<PrintoutFile>>,
    customerName: MutableState<String>,
    customerEmail: MutableState<String>,
    customerPhone: MutableState<String>,
    fulfillment: MutableState<String>,
    deliveryPincode: MutableState<String>,
    deliveryAddress: MutableState<String>,
    orderNotes: MutableState<String>,
    useWallet: MutableState<Boolean>,
    quoteTotal: MutableState<Double?>,
    completedOrderTotal: MutableState<Double>,
    completedOrderNumber: MutableState<String?>,
) {
    orderSubmitting.value = true
    checkoutError.value = null

    var orderNumber = pendingOrderNumber.value
    // A blank pending number means no order exists yet; a non-blank one from an earlier attempt
    // goes straight to payment.
    if (orderNumber.isBlank()) {
        when (val created = GksApi.createPrintoutOrder(
            files = files.value,
            name = customerName.value,
            email = customerEmail.value,
            phone = customerPhone.value,
            fulfillment = fulfillment.value,
            deliveryPincode = deliveryPincode.value,
            address = deliveryAddress.value,
            notes = orderNotes.value,
            useWallet = useWallet.value,
        )) {
            is ApiResult.Error -> {
                checkoutError.value = created.message
                orderSubmitting.value = false
                return
            }
            is ApiResult.Success -> {
                val order = created.data.getAsJsonObject("order")
                // A missing or JSON-null order_number becomes an empty string, which the check
                // below turns into an error.
                orderNumber = order?.get("order_number")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
                pendingOrderNumber.value = orderNumber
                // The server total wins, then the quoted total, then 0.0; for example, no total
                // and a null quoteTotal give 0.0.
                completedOrderTotal.value = order?.get("total")?.takeUnless { it.isJsonNull }?.asDouble ?: (quoteTotal.value ?: 0.0)
            }
        }
    }

    if (orderNumber.isBlank()) {
        checkoutError.value = "The order could not be created. Please try again."
        orderSubmitting.value = false
        return
    }

    when (val payment = GksApi.startNativePayment(orderNumber)) {
        is ApiResult.Error -> {
            checkoutError.value = payment.message
            orderSubmitting.value = false
        }
        is ApiResult.Success -> {
            val data = payment.data
            // When payment_complete is true, checkout ends without opening the gateway, and the
            // total keeps its earlier value if the response has none.
            if (data.get("payment_complete")?.asBoolean == true) {
                completedOrderNumber.value = orderNumber
                completedOrderTotal.value = data.getAsJsonObject("order")
                    ?.get("total")
                    ?.takeUnless { it.isJsonNull }
                    ?.asDouble
                    ?: completedOrderTotal.value
                orderSubmitting.value = false
                return
            }
            val gateway = data.getAsJsonObject("payment")
            // A non-null result from openNativeRazorpay is taken as the error message to show, and
            // a null leaves checkoutError cleared.
            val paymentStartError = if (gateway == null) {
                "Payment details were not received from the server."
            } else {
                openNativeRazorpay(context, gateway)
            }
            if (paymentStartError != null) {
                checkoutError.value = paymentStartError
            }
            orderSubmitting.value = false
        }
    }
}
