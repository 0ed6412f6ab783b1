/*
 * Stand-in for Google's sign-in on the device: Android's credential service with Google's
 * provider behind it, which cannot run on this host. A Robolectric shadow of
 * android.credentials.CredentialManager (named in robolectric.properties) that plays Google's
 * account picker for one configured account and answers a Google ID option with an ID token from
 * GoogleIdTokens; with no account (the user backs out) it reports a cancellation.
 */
package com.braratix.stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = CredentialManager::class, minSdk = 34)
class GoogleSignInStandIn {
    companion object {
        /** The Google account on the device (email to name); null when the user cancels. */
        var account: Pair<String, String>? = "meera.nair@gmail.com" to "Meera Nair"
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.firstOrNull { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }
        val clientId = option?.credentialRetrievalData
            ?.getString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID")
        val chosen = account
        executor.execute {
            when {
                clientId == null -> callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account was asked for."))
                chosen == null -> callback.onError(GetCredentialException(GetCredentialException.TYPE_USER_CANCELED, "Google sign-in was cancelled."))
                else -> {
                    val google = GoogleIdTokenCredential.Builder()
                        .setId(chosen.first)
                        .setDisplayName(chosen.second)
                        .setIdToken(GoogleIdTokens.issue(clientId, chosen.first, chosen.second))
                        .build()
                    callback.onResult(GetCredentialResponse(Credential(google.type, google.data)))
                }
            }
        }
    }
}
