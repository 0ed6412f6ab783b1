/*
 * Builds the order item from the detail screen's selections, creates the product order, then
 * either finishes at once or hands off to the Razorpay payment sheet, writing every outcome into
 * shared Compose state. pendingOrderNumber is stored here for the later verify and failure-report
 * calls, completedOrderNumber marks success, and checkoutError with submitting carry failures.
 * Each exit path sets submitting to false, and this function never sets it to true.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/** Creates the product order and starts the native payment. Cash on delivery completes when the order is created. */
internal suspend fun productDetailCheckout(
    displayTotal: Double,
    context: Context,
    product: JsonObject,
    orderQuantity: Int,
    customFields: List<JsonObject>,
    isFrame: Boolean,
    isVisiting: Boolean,
    giftWrap: MutableState<Boolean>,
    variant: MutableState<String>,
    customValues: MutableState<Map<String, String>>,
    frameSizeId: MutableState<Int>,
    frameType: MutableState<String>,
    frameColorId: MutableState<Int>,
    frameOrientation: MutableState<String>,
    photoStyle: MutableState<String>,
    frameBrief: MutableState<Map<String, String>>,
    cardQuantity: MutableState<Int>,
    cardSide: MutableState<String>,
    cardPaper: MutableState<String>,
    cardFinish: MutableState<String>,
    designMode: MutableState<String>,
    businessDetails: MutableState<String>,
    designFiles: MutableState<List<ProductDesignFile>>,
    customerName: MutableState<String>,
    customerEmail: MutableState<String>,
    customerPhone: MutableState<String>,
    fulfillment: MutableState<String>,
    deliveryPin: MutableState<String>,
    address: MutableState<String>,
    paymentMethod: MutableState<String>,
    paymentPlan: MutableState<String>,
    notes: MutableState<String>,
    useWallet: MutableState<Boolean>,
    pendingOrderNumber: MutableState<String>,
    completedTotal: MutableState<Double>,
    completedOrderNumber: MutableState<String>,
    submitting: MutableState<Boolean>,
    checkoutError: MutableState<String?>
) {
    val item = buildItem(
        product, orderQuantity, customFields, isFrame, isVisiting,
        giftWrap, variant, customValues, frameSizeId, frameType,
        frameColorId, frameOrientation, photoStyle, frameBrief,
        cardQuantity, cardSide, cardPaper, cardFinish, designMode, businessDetails
    )
    // Only the current value of each state is read, so edits to the form after this point do not
    // change an order already sent.
    when (val created = GksApi.createProductOrder(
        item, designFiles.value, customerName.value,
        customerEmail.value, customerPhone.value,
        fulfillment.value, deliveryPin.value,
        address.value, paymentMethod.value,
        paymentPlan.value, notes.value, useWallet.value
    )) {
        is ApiResult.Error -> {
            checkoutError.value = created.message
            submitting.value = false
        }
        is ApiResult.Success -> {
            val order = created.data.getAsJsonObject("order")
            val number = order?.let { pString(it, "order_number") }.orEmpty()
            // Stored before any branch so that verifyProductPayment and
            // reportProductPaymentFailure can find the order once the gateway returns.
            pendingOrderNumber.value = number
            // If the response has no order object, or pDouble yields null for it, the on-screen
            // total is kept, so a displayTotal of 499.0 stays 499.0.
            completedTotal.value = order?.let { pDouble(it, "total") } ?: displayTotal
            // Cash on delivery needs no gateway step, so the order counts as complete as soon as
            // it is created, and this check runs before the blank-number check below.
            if (paymentMethod.value == "cod") {
                completedOrderNumber.value = number
                submitting.value = false
                return
            }
            // The gateway step keys on the order number, so a blank one stops here with a generic
            // message.
            if (number.isBlank()) {
                checkoutError.value = "The order could not be created. Please try again."
                submitting.value = false
                return
            }
            when (val payment = GksApi.startNativePayment(number)) {
                is ApiResult.Error -> {
                    checkoutError.value = payment.message
                    submitting.value = false
                }
                is ApiResult.Success -> {
                    // A missing payment_complete key counts as false; true means the server
                    // reports the payment settled without opening the gateway sheet.
                    val completed = payment.data.get("payment_complete")?.asBoolean == true
                    if (completed) {
                        completedOrderNumber.value = number
                        submitting.value = false
                    } else {
                        // Whatever openProductRazorpay returns becomes the error text, so a null
                        // return clears the error, and completion is left to the verify callback.
                        val razorpay = payment.data.getAsJsonObject("payment")
                        val paymentError = if (razorpay == null) {
                            "Payment details were not received from the server."
                        } else {
                            openProductRazorpay(context, razorpay)
                        }
                        checkoutError.value = paymentError
                        submitting.value = false
                    }
                }
            }
        }
    }
}
