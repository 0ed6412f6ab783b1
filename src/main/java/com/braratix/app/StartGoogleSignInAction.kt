/*
 * Captures everything startGoogleSignIn needs and exposes it as a no-argument function: the
 * coroutine scope, a CredentialManager with its Context, the success callback and the Google form
 * state holders. Every invoke forwards these same objects unchanged.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.credentials.CredentialManager
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class StartGoogleSignInAction(
    private val scope: CoroutineScope,
    private val message: MutableState<String>,
    private val googleBusy: MutableState<Boolean>,
    private val credentialManager: CredentialManager,
    private val context: Context,
    private val onAuthenticated: (JsonObject) -> Unit,
    private val googleProfileName: MutableState<String>,
    private val googlePhone: MutableState<String>,
    private val googlePhoneError: MutableState<String>,
    private val pendingGoogleToken: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Five arguments are MutableState<String>, so the order here must track
        // startGoogleSignIn's parameters exactly or the wrong holder is passed without a compile
        // error.
        startGoogleSignIn(
            scope,
            message,
            googleBusy,
            credentialManager,
            context,
            onAuthenticated,
            googleProfileName,
            googlePhone,
            googlePhoneError,
            pendingGoogleToken
        )
    }
}
