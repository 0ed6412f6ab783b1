/*
 * Packages the coroutine scope, the Google registration state holders and the success callback
 * into a no-argument function that forwards them all to finishGoogleRegistration whenever it is
 * invoked.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class FinishGoogleRegistrationAction(
    private val scope: CoroutineScope,
    private val pendingGoogleToken: MutableState<String>,
    private val googlePhone: MutableState<String>,
    private val googlePhoneError: MutableState<String>,
    private val googleBusy: MutableState<Boolean>,
    private val onAuthenticated: (JsonObject) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Three arguments share the type MutableState<String>, so a swapped order here would still
        // compile but hand the callee the wrong holder.
        finishGoogleRegistration(
            scope,
            pendingGoogleToken,
            googlePhone,
            googlePhoneError,
            googleBusy,
            onAuthenticated
        )
    }
}
