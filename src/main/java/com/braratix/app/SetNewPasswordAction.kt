/*
 * Binds the coroutine scope and nine state holders into a no-argument function that runs
 * setNewPassword with them on each invoke.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit lets an instance be passed anywhere a no-argument callback is expected.
 */
internal class SetNewPasswordAction(
    private val scope: CoroutineScope,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val challenge: MutableState<String>,
    private val verificationToken: MutableState<String>,
    private val successMessage: MutableState<String>,
    private val flow: MutableState<AuthFlow>
) : () -> Unit {
    override fun invoke() {
        // Seven of these arguments are MutableState<String>, so their order must match
        // setNewPassword's parameters; a mix-up would compile silently.
        setNewPassword(
            scope,
            password,
            confirmPassword,
            message,
            loading,
            email,
            challenge,
            verificationToken,
            successMessage,
            flow
        )
    }
}
