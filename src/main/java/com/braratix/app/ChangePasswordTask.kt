/*
 * Submits the current and new password values to GksApi.changePassword and records the result in
 * shared Compose states: true in success, or the returned message in error.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Changes the account password using the current password. */
internal class ChangePasswordTask(
    private val current: MutableState<String>,
    private val password: MutableState<String>,
    private val success: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val saving: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = GksApi.changePassword(current.value, password.value)) {
            is ApiResult.Success -> success.value = true
            is ApiResult.Error -> error.value = result.message
        }
        // Cleared after either result so the form stops showing its busy state.
        saving.value = false
    }
}
