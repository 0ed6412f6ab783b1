/*
 * Submits a new support ticket from the current form values and optional attachment, then passes
 * the created ticket to onCreated or shows the API's error message.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun submitNewSupportTicket(
    onCreated: (JsonObject) -> Unit,
    category: MutableState<String>,
    subject: MutableState<String>,
    message: MutableState<String>,
    orderNumber: MutableState<String>,
    attachment: MutableState<ProductDesignFile?>,
    error: MutableState<String?>,
    submitting: MutableState<Boolean>,
) {
    // The form values are read once, when the call starts, so edits made during the request are
    // not sent.
    val result = GksApi.createSupportTicket(
        category = category.value,
        subject = subject.value,
        message = message.value,
        orderNumber = orderNumber.value,
        attachment = attachment.value,
    )
    when (result) {
        is ApiResult.Success -> onCreated(result.data.getAsJsonObject("ticket"))
        is ApiResult.Error -> error.value = result.message
    }
    // Cleared after both outcomes, and the form fields are left unchanged either way.
    submitting.value = false
}
