/*
 * Turns submitAccount into a no-argument function by holding its coroutine scope, the
 * register-mode flag, the account form state holders and the success callback.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class SubmitAccountAction(
    private val scope: CoroutineScope,
    private val registerMode: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val onAuthenticated: (JsonObject) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Only holders are passed, so submitAccount sees their contents when it reads them, not as
        // of construction; six are MutableState<String>, so their order must match the callee's
        // parameters.
        submitAccount(
            scope,
            registerMode,
            name,
            email,
            phone,
            password,
            confirmPassword,
            message,
            loading,
            onAuthenticated
        )
    }
}
