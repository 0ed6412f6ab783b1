/*
 * Lets a caller trigger requestOtp through a plain no-argument function, because the instance
 * captures the scope and every state holder that call needs.
 */
package com.braratix.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RequestOtpAction(
    private val scope: CoroutineScope,
    private val email: MutableState<String>,
    private val message: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val challenge: MutableState<String>,
    private val resendSeconds: MutableIntState,
    private val otp: MutableState<String>,
    private val flow: MutableState<AuthFlow>
) : () -> Unit {
    override fun invoke() {
        // Only the holders are stored, so requestOtp sees their contents when it reads them, not
        // copies taken at construction.
        requestOtp(scope, email, message, loading, challenge, resendSeconds, otp, flow)
    }
}
