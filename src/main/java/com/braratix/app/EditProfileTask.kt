/*
 * Sends the edited name and phone to GksApi.updateProfile and, on success, hands the response's
 * user object to onSaved; a failure fills the error state instead.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/** Saves profile fields and passes the returned user to the callback on success. */
internal class EditProfileTask(
    private val onSaved: (JsonObject) -> Unit,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val error: MutableState<String>,
    private val saving: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the success payload has no user object, onSaved is skipped, but saving is still
        // cleared below.
        when (val result = GksApi.updateProfile(name.value, phone.value)) {
            is ApiResult.Success -> result.data.getAsJsonObject("user")?.let(onSaved)
            is ApiResult.Error -> error.value = result.message
        }
        saving.value = false
    }
}
