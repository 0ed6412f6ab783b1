/*
 * Holds the coroutine scope and nine state holders and replays them into verifyOtp on every
 * invoke, giving callers a plain no-argument function.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class VerifyOtpAction(
    private val scope: CoroutineScope,
    private val otp: MutableState<String>,
    private val challenge: MutableState<String>,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val email: MutableState<String>,
    private val verificationToken: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val flow: MutableState<AuthFlow>
) : () -> Unit {
    override fun invoke() {
        // Seven of these arguments are MutableState<String>, so a reordering here would still
        // compile yet hand verifyOtp the wrong holder.
        verifyOtp(
            scope,
            otp,
            challenge,
            message,
            loading,
            email,
            verificationToken,
            password,
            confirmPassword,
            flow
        )
    }
}
