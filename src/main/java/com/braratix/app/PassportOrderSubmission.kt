/*
 * Encodes the edited bitmap as a lossless PNG off the calling thread, submits it with a snapshot
 * of the editor states to create a passport order, then starts payment for the returned order
 * number. Results come back only through the passed states: the error message, the pending and
 * completed order numbers, and the submitting flag. Payment is attempted only after creation
 * succeeds with a non-blank order number. Each path that returns normally sets the submitting flag
 * back to false.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.ByteArrayOutputStream
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles passport checkout with the current PNG: creates the order from the editor state,
 * then starts its payment and records the outcome in the given states.
 */
suspend fun submitPassportOrder(
    original: ProductDesignFile,
    context: Context,
    processed: Bitmap,
    nameState: MutableState<String>,
    emailState: MutableState<String>,
    phoneState: MutableState<String>,
    speedState: MutableState<String>,
    quantityState: MutableIntState,
    backgroundActionState: MutableState<String>,
    backgroundColorState: MutableState<String>,
    brightnessState: MutableState<Float>,
    contrastState: MutableState<Float>,
    zoomState: MutableState<Float>,
    positionXState: MutableState<Float>,
    positionYState: MutableState<Float>,
    rotationState: MutableState<Float>,
    photoTextState: MutableState<String>,
    notesState: MutableState<String>,
    useWalletState: MutableState<Boolean>,
    pendingOrderNumberState: MutableState<String>,
    checkoutErrorState: MutableState<String?>,
    submittingState: MutableState<Boolean>,
    completedOrderNumberState: MutableState<String>,
) {
    // PNG encoding of a full bitmap is CPU-bound, so it runs on Dispatchers.Default; PNG is
    // lossless, so the quality argument of 100 has no effect.
    val bytes = withContext(Dispatchers.Default) {
        ByteArrayOutputStream().use { stream ->
            processed.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.toByteArray()
        }
    }
    when (
        val created = GksApi.createPassportOrder(
            original,
            bytes,
            nameState.value,
            emailState.value,
            phoneState.value,
            speedState.value,
            quantityState.intValue,
            backgroundActionState.value,
            backgroundColorState.value,
            brightnessState.value.toInt(),
            contrastState.value.toInt(),
            zoomState.value,
            positionXState.value.toInt(),
            positionYState.value.toInt(),
            rotationState.value.toInt(),
            photoTextState.value,
            notesState.value,
            useWalletState.value,
        )
    ) {
        is ApiResult.Error -> {
            checkoutErrorState.value = created.message
            submittingState.value = false
            return
        }

        is ApiResult.Success -> {
            // A missing order object or order_number yields an empty string through the null-safe
            // call and orEmpty, which the blank check below treats as a failure.
            val order = created.data.getAsJsonObject("order")
            pendingOrderNumberState.value = order?.passportString("order_number").orEmpty()
        }
    }
    // This catches a successful response that carries no usable order number, so payment is never
    // started without one.
    if (pendingOrderNumberState.value.isBlank()) {
        checkoutErrorState.value = "The order could not be created. Please try again."
        submittingState.value = false
        return
    }
    when (val payment = GksApi.startNativePayment(pendingOrderNumberState.value)) {
        is ApiResult.Error -> checkoutErrorState.value = payment.message
        is ApiResult.Success -> {
            // Only an explicit true counts as complete; an absent or false flag falls through to
            // the client payment payload.
            if (payment.data.get("payment_complete")?.asBoolean == true) {
                completedOrderNumberState.value = pendingOrderNumberState.value
            } else {
                val payload = payment.data.getAsJsonObject("payment")
                // With a payload, the value openPassportRazorpay returns is stored as the checkout
                // error.
                checkoutErrorState.value = if (payload == null) "Payment details were not received."
                else openPassportRazorpay(context, payload)
            }
        }
    }
    // Both payment outcomes, error and success, reach this reset.
    submittingState.value = false
}
