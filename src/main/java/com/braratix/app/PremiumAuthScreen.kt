/*
 * Runs the app's authentication step: email and password sign-in or registration, a password reset
 * that moves through AuthFlow steps (email, emailed code, new password, success), and Google
 * sign-in through Credential Manager with an extra phone step for new Google accounts.
 * PremiumAuthScreen remembers every piece of state as a MutableState and hands those states to
 * action objects built with the same parameters as the internal functions below. Those functions
 * validate locally, raise a loading flag, call GksApi in the screen's coroutine scope and write
 * the outcome back into the same states, so recomposition switches the view. The reset steps
 * depend on order: the challenge from the code request is sent again to verify the code, and again
 * with the verification token to set the password. A successful sign-in, registration or Google
 * sign-in passes the response's "user" object to onAuthenticated.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Internal rather than private because PremiumAuthScreenSlots also uses these two colours for its
 * title, link text and back icon.
 */
internal val AuthBlue = Color(0xFF1F66E5)
internal val AuthInk = Color(0xFF17243A)

/** Sign in, registration, forgot password and Google sign-in (stage AUTH). */
@Composable
fun PremiumAuthScreen(onAuthenticated: (JsonObject) -> Unit) {
    // The actions below launch their coroutines in this scope, which is cancelled when the screen
    // leaves composition, so a pending request or the resend countdown stops with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered so that one CredentialManager serves every Google attempt, rather than a new one
    // being created on each recomposition.
    val credentialManager = remember { CredentialManager.create(context) }
    val registerMode = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // Selects the step drawn below; the reset steps move EMAIL, OTP, NEW_PASSWORD, SUCCESS, and
    // the back icon or the success button return to ACCOUNT.
    val flow = remember { mutableStateOf(AuthFlow.ACCOUNT) }
    // Set when a code is requested and sent back unchanged with the code and with the new
    // password, so it has to outlive the moves between those steps.
    val challenge = remember { mutableStateOf("") }
    val otp = remember { mutableStateOf("") }
    // Seconds left before Resend unlocks; the coroutine that requested the code counts it down.
    val resendSeconds = remember { mutableIntStateOf(0) }
    val verificationToken = remember { mutableStateOf("") }
    val successMessage = remember { mutableStateOf("") }
    val googleBusy = remember { mutableStateOf(false) }
    val googleProfileName = remember { mutableStateOf("") }
    val googlePhone = remember { mutableStateOf("") }
    val googlePhoneError = remember { mutableStateOf("") }
    // A non-blank value replaces the whole screen with the phone step for a new Google account.
    val pendingGoogleToken = remember { mutableStateOf("") }
    // Built again on each recomposition from the same states and shared by the Send code and
    // Resend code buttons, so both requests update one challenge and one countdown.
    val requestCode = RequestOtpAction(scope, email, message, loading, challenge, resendSeconds, otp, flow)
    // Either request in flight disables the account, Google and reset buttons, so a second request
    // cannot start over the first; the phone step's Continue button checks only googleBusy.
    val busy = loading.value || googleBusy.value

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F8FC))
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // A new Google account: the "Complete your account" step asks for its phone.
        if (pendingGoogleToken.value.isNotBlank()) {
            PremiumAuthScreenSlots.completeAccountTitle()
            Text("Hi ${googleProfileName.value}, add your mobile number to finish.", color = AuthInk)
            AuthField(googlePhone, "Mobile number", KeyboardType.Phone)
            AuthMessage(googlePhoneError.value)
            Button(
                onClick = FinishGoogleRegistrationAction(scope, pendingGoogleToken, googlePhone, googlePhoneError, googleBusy, onAuthenticated),
                enabled = !googleBusy.value,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Continue") }
            // Clearing the token drops the pending Google sign-in and shows the previous step
            // again; finishing later needs a new Google sign-in.
            TextButton(onClick = { pendingGoogleToken.value = "" }, content = PremiumAuthScreenSlots.cancelText)
            // Returning from the Column lambda skips everything after it, so no back icon, title
            // or form is drawn under the phone step.
            return@Column
        }
        if (flow.value != AuthFlow.ACCOUNT) {
            // Clears the message so a reset-step error does not follow the user back to the
            // sign-in form; the typed fields keep their values.
            IconButton(onClick = { flow.value = AuthFlow.ACCOUNT; message.value = "" }, content = PremiumAuthScreenSlots.backIcon)
        }
        // With no else branch this when must name every AuthFlow value, so adding a value fails to
        // compile until it has a title.
        val title = when (flow.value) {
            AuthFlow.ACCOUNT -> if (registerMode.value) "Create your account" else "Welcome back"
            AuthFlow.EMAIL -> "Reset your password"
            AuthFlow.OTP -> "Enter the code"
            AuthFlow.NEW_PASSWORD -> "Choose a new password"
            AuthFlow.SUCCESS -> "Password changed"
        }
        Text(title, color = AuthInk, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        when (flow.value) {
            AuthFlow.ACCOUNT -> {
                // Register mode adds name, phone and confirm fields; email and password are the
                // same states the sign-in form uses, so typed values carry over when the mode is
                // toggled.
                if (registerMode.value) {
                    AuthField(name, "Full name")
                    AuthField(phone, "Mobile number", KeyboardType.Phone)
                }
                AuthField(email, "Email", KeyboardType.Email)
                AuthField(password, "Password", KeyboardType.Password)
                if (registerMode.value) AuthField(confirmPassword, "Confirm password", KeyboardType.Password)
                AuthMessage(message.value)
                Button(
                    onClick = SubmitAccountAction(scope, registerMode, name, email, phone, password, confirmPassword, message, loading, onAuthenticated),
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = AuthBlue)
                ) { Text(if (registerMode.value) "Create account" else "Sign in") }
                if (!registerMode.value) {
                    // Offered only in sign-in mode; the reset flow starts with whatever email is
                    // already typed.
                    TextButton(onClick = { flow.value = AuthFlow.EMAIL; message.value = "" }, content = PremiumAuthScreenSlots.forgotPasswordText)
                }
                // Toggling clears only the message, not the fields.
                TextButton(onClick = { registerMode.value = !registerMode.value; message.value = "" }) {
                    Text(if (registerMode.value) "Already have an account? Sign in" else "New here? Create an account")
                }
                OutlinedButton(
                    onClick = StartGoogleSignInAction(
                        scope, message, googleBusy, credentialManager, context, onAuthenticated,
                        googleProfileName, googlePhone, googlePhoneError, pendingGoogleToken
                    ),
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(if (googleBusy.value) "Connecting to Google…" else "Continue with Google") }
            }
            AuthFlow.EMAIL -> {
                Text("We will email you a six-digit code.", color = AuthInk)
                AuthField(email, "Email", KeyboardType.Email)
                AuthMessage(message.value)
                Button(onClick = requestCode, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Send code") }
            }
            AuthFlow.OTP -> {
                Text("Enter the code sent to ${email.value.trim()}.", color = AuthInk)
                // Input is cut down to digits and at most six of them, so pasting "12-34 56789"
                // leaves "123456".
                OutlinedTextField(
                    value = otp.value,
                    onValueChange = { otp.value = it.filter(Char::isDigit).take(6) },
                    label = { Text("Code") },
                    placeholder = PremiumAuthScreenSlots.otpPlaceholder,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                AuthMessage(message.value)
                Button(
                    onClick = VerifyOtpAction(scope, otp, challenge, message, loading, email, verificationToken, password, confirmPassword, flow),
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Verify") }
                // Locked while any request runs and until resendSeconds has counted down to 0,
                // when the label drops its seconds.
                TextButton(onClick = requestCode, enabled = !busy && resendSeconds.intValue == 0) {
                    Text(if (resendSeconds.intValue > 0) "Resend code in ${resendSeconds.intValue}s" else "Resend code")
                }
            }
            AuthFlow.NEW_PASSWORD -> {
                AuthField(password, "New password", KeyboardType.Password)
                AuthField(confirmPassword, "Confirm new password", KeyboardType.Password)
                AuthMessage(message.value)
                Button(
                    onClick = SetNewPasswordAction(scope, password, confirmPassword, message, loading, email, challenge, verificationToken, successMessage, flow),
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Set password") }
            }
            AuthFlow.SUCCESS -> {
                Text(successMessage.value, color = AuthInk)
                // Returns to sign-in with the password cleared and the email kept, ready for the
                // new password.
                Button(
                    onClick = { flow.value = AuthFlow.ACCOUNT; registerMode.value = false; password.value = "" },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Back to sign in") }
            }
        }
    }
}

@Composable
private fun AuthField(state: MutableState<String>, label: String, type: KeyboardType = KeyboardType.Text) {
    // A Password keyboard type also masks the text with PasswordVisualTransformation; every other
    // type shows plain text.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = type),
        visualTransformation = if (type == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun AuthMessage(text: String) {
    // Blank text draws nothing, so "" stands for "no message" at every call site.
    if (text.isNotBlank()) Text(text, color = Color(0xFFB42318), fontSize = 13.sp)
}

/** Sign in, or in register mode create the account; empty or mismatched fields send nothing. */
internal fun submitAccount(
    scope: CoroutineScope,
    registerMode: MutableState<Boolean>,
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    onAuthenticated: (JsonObject) -> Unit
) {
    // Read once before the launch so the API call matches the mode that was validated, even if the
    // mode is toggled while the request runs.
    val register = registerMode.value
    // Checks run in order and the first match wins: in register mode a blank email and a blank
    // name give only the email message. The password is tested with isEmpty, so a password of
    // spaces passes.
    message.value = when {
        email.value.isBlank() || password.value.isEmpty() -> "Please enter your email and password."
        register && (name.value.isBlank() || phone.value.isBlank()) -> "Please fill in every field."
        register && password.value != confirmPassword.value -> "Passwords do not match."
        else -> ""
    }
    // A non-empty message means validation failed; nothing is sent and the message shows under the
    // fields.
    if (message.value.isNotEmpty()) return
    loading.value = true
    scope.launch {
        val result = if (register) {
            GksApi.register(name.value, email.value, phone.value, password.value)
        } else {
            GksApi.login(email.value, password.value)
        }
        // Cleared before the result is handled, so the buttons come back on success and on error
        // alike.
        loading.value = false
        // On success the "user" object goes to onAuthenticated, or an empty JsonObject when the
        // response has none; on error the server's message is shown.
        when (result) {
            is ApiResult.Success -> onAuthenticated(result.data.getAsJsonObject("user") ?: JsonObject())
            is ApiResult.Error -> message.value = result.message
        }
    }
}

/** Asks the server to email a code; a new one can be asked for once resendSeconds reaches 0. */
internal fun requestOtp(
    scope: CoroutineScope,
    email: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    challenge: MutableState<String>,
    resendSeconds: MutableIntState,
    otp: MutableState<String>,
    flow: MutableState<AuthFlow>
) {
    // Only a blank email is rejected here; its format is left to the server.
    if (email.value.isBlank()) {
        message.value = "Please enter your email."
        return
    }
    message.value = ""
    loading.value = true
    scope.launch {
        val result = GksApi.requestPasswordOtp(email.value)
        loading.value = false
        when (result) {
            is ApiResult.Success -> {
                // Kept for verifyOtp and setNewPassword; an empty string when the response lacks
                // it.
                challenge.value = result.data.get("challenge")?.asString.orEmpty()
                // Clears any code typed for an earlier challenge before the OTP step appears.
                otp.value = ""
                flow.value = AuthFlow.OTP
                // Defaults to 30 when resend_after is missing. The loop then ticks once a second
                // in this same coroutine, so 30 unlocks Resend about 30 seconds later.
                resendSeconds.intValue = result.data.get("resend_after")?.asInt ?: 30
                while (resendSeconds.intValue > 0) {
                    delay(1000)
                    resendSeconds.intValue--
                }
            }
            is ApiResult.Error -> message.value = result.message
        }
    }
}

/**
 * Checks that the code has six characters, then sends it with the email and stored challenge;
 * success keeps the verification token and opens NEW_PASSWORD.
 */
internal fun verifyOtp(
    scope: CoroutineScope,
    otp: MutableState<String>,
    challenge: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    email: MutableState<String>,
    verificationToken: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    flow: MutableState<AuthFlow>
) {
    // The field already limits input to six digits, so this catches only a shorter code.
    if (otp.value.length != 6) {
        message.value = "Please enter the six-digit code."
        return
    }
    message.value = ""
    loading.value = true
    scope.launch {
        val result = GksApi.verifyPasswordOtp(email.value, challenge.value, otp.value)
        loading.value = false
        when (result) {
            is ApiResult.Success -> {
                verificationToken.value = result.data.get("verification_token")?.asString.orEmpty()
                // Both password states are emptied because they are shared with the sign-in form
                // and may still hold what was typed there.
                password.value = ""
                confirmPassword.value = ""
                flow.value = AuthFlow.NEW_PASSWORD
            }
            is ApiResult.Error -> message.value = result.message
        }
    }
}

/**
 * Checks the two new passwords, then sends email, challenge, verification token and password
 * together; success shows a message on the SUCCESS step.
 */
internal fun setNewPassword(
    scope: CoroutineScope,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    message: MutableState<String>,
    loading: MutableState<Boolean>,
    email: MutableState<String>,
    challenge: MutableState<String>,
    verificationToken: MutableState<String>,
    successMessage: MutableState<String>,
    flow: MutableState<AuthFlow>
) {
    // An empty password is reported before a mismatch, so two empty fields give "Please enter a
    // new password."
    message.value = when {
        password.value.isEmpty() -> "Please enter a new password."
        password.value != confirmPassword.value -> "Passwords do not match."
        else -> ""
    }
    if (message.value.isNotEmpty()) return
    loading.value = true
    scope.launch {
        val result = GksApi.resetForgottenPassword(email.value, challenge.value, verificationToken.value, password.value)
        loading.value = false
        when (result) {
            is ApiResult.Success -> {
                // Falls back to a fixed text when the response has no "message".
                successMessage.value = result.data.get("message")?.asString ?: "Your password has been changed."
                flow.value = AuthFlow.SUCCESS
            }
            is ApiResult.Error -> message.value = result.message
        }
    }
}

/**
 * Google's account picker through Credential Manager, then the ID token to the server. A new
 * account keeps its pending token and Google name until its phone is given.
 */
internal fun startGoogleSignIn(
    scope: CoroutineScope,
    message: MutableState<String>,
    googleBusy: MutableState<Boolean>,
    credentialManager: CredentialManager,
    context: Context,
    onAuthenticated: (JsonObject) -> Unit,
    googleProfileName: MutableState<String>,
    googlePhone: MutableState<String>,
    googlePhoneError: MutableState<String>,
    pendingGoogleToken: MutableState<String>
) {
    message.value = ""
    // googleBusy rather than loading is raised, so the Google button can show its own "Connecting"
    // label.
    googleBusy.value = true
    scope.launch {
        try {
            // The server client id from resources is the audience the ID token is issued for;
            // setFilterByAuthorizedAccounts(false) lists every Google account on the device, not
            // only ones already used with this app, so new users can register.
            val option = GetGoogleIdOption.Builder()
                .setServerClientId(context.getString(R.string.default_web_client_id))
                .setFilterByAuthorizedAccounts(false)
                .build()
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            // Suspends while the account picker is shown; a cancelled picker or no usable account
            // throws GetCredentialException, caught below.
            val credential = credentialManager.getCredential(context, request).credential
            // Only a custom credential of the Google ID token type is turned into a
            // GoogleIdTokenCredential; anything else ends here with a message.
            if (credential !is CustomCredential || credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                message.value = "Google sign-in did not return an account."
                // Leaving with return@launch still runs the finally block, so googleBusy is reset.
                return@launch
            }
            val google = GoogleIdTokenCredential.createFrom(credential.data)
            when (val result = GksApi.googleNative(google.idToken)) {
                is ApiResult.Success -> if (result.data.get("needs_phone")?.asBoolean == true) {
                    // Google's display name is preferred, then the server's "name", then an empty
                    // string, which leaves the greeting as "Hi , ".
                    googleProfileName.value = google.displayName ?: result.data.get("name")?.asString.orEmpty()
                    googlePhone.value = ""
                    googlePhoneError.value = ""
                    // Set last, since a non-blank token is what switches the screen to the phone
                    // step.
                    pendingGoogleToken.value = google.idToken
                } else {
                    onAuthenticated(result.data.getAsJsonObject("user") ?: JsonObject())
                }
                is ApiResult.Error -> message.value = result.message
            }
        } catch (exception: GetCredentialException) {
            // Only GetCredentialException is caught; its message is shown, or a cancelled text
            // when it has none.
            message.value = exception.errorMessage?.toString() ?: "Google sign-in was cancelled."
        } finally {
            // Runs on every exit path, including the early return and the caught exception.
            googleBusy.value = false
        }
    }
}

/**
 * Sends the pending Google token again, now with the typed phone; success clears the token and
 * authenticates, while an error stays on the phone step.
 */
internal fun finishGoogleRegistration(
    scope: CoroutineScope,
    pendingGoogleToken: MutableState<String>,
    googlePhone: MutableState<String>,
    googlePhoneError: MutableState<String>,
    googleBusy: MutableState<Boolean>,
    onAuthenticated: (JsonObject) -> Unit
) {
    // Digits are counted anywhere in the text: "+91 98765 43210" has 12 and passes, "98765-4321"
    // has 9 and fails. The phone is sent as typed, separators included.
    if (googlePhone.value.count(Char::isDigit) < 10) {
        googlePhoneError.value = "Please enter a valid mobile number."
        return
    }
    googlePhoneError.value = ""
    googleBusy.value = true
    scope.launch {
        val result = GksApi.googleNative(pendingGoogleToken.value, googlePhone.value)
        googleBusy.value = false
        when (result) {
            is ApiResult.Success -> {
                // Cleared before onAuthenticated so the phone step closes.
                pendingGoogleToken.value = ""
                onAuthenticated(result.data.getAsJsonObject("user") ?: JsonObject())
            }
            is ApiResult.Error -> googlePhoneError.value = result.message
        }
    }
}
