/*
 * Sends the address form's current field values to GksApi.saveAddress and reports the outcome. On
 * success it runs onSaved; on failure it copies the message into the shared error state. The
 * saving flag is reset after either branch, so the caller's busy state ends once the result is
 * handled.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/** Saves an address and runs the saved callback on success. */
internal class AddressSaveTask(
    private val existing: JsonObject?,
    private val onSaved: () -> Unit,
    private val label: MutableState<String>,
    private val recipient: MutableState<String>,
    private val phone: MutableState<String>,
    private val line: MutableState<String>,
    private val landmark: MutableState<String>,
    private val city: MutableState<String>,
    private val state: MutableState<String>,
    private val pincode: MutableState<String>,
    private val isDefault: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val saving: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no existing address the id is null; when editing, the id is read from that
        // address's JSON.
        val id = existing?.let { accountInt(it, "id") }
        when (val result = GksApi.saveAddress(
            id,
            label.value,
            recipient.value,
            phone.value,
            line.value,
            landmark.value,
            city.value,
            state.value,
            pincode.value,
            isDefault.value,
        )) {
            is ApiResult.Success -> onSaved()
            is ApiResult.Error -> error.value = result.message
        }
        saving.value = false
    }
}
