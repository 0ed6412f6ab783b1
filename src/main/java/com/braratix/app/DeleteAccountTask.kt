/*
 * Sends the entered reason to GksApi.requestAccountDeletion. Success runs onDeleted, while failure
 * stores the returned message in the error state.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Sends an account deletion request and runs the deleted callback on success. */
internal class DeleteAccountTask(
    private val onDeleted: () -> Unit,
    private val reason: MutableState<String>,
    private val error: MutableState<String>,
    private val submitting: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (val result = GksApi.requestAccountDeletion(reason.value)) {
            is ApiResult.Success -> onDeleted()
            is ApiResult.Error -> error.value = result.message
        }
        // Reset after either outcome, including after onDeleted has run.
        submitting.value = false
    }
}
