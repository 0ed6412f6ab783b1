/*
 * Exercises the sign-in screen against the stub server: email sign-in, registration, the
 * forgotten-password code flow, and Google sign-in that creates a new account. launchSignIn
 * completes onboarding without logging in, so the app opens on sign-in. Each test first enters bad
 * input and checks the screen's error, and where it matters checks that the server was left
 * untouched. It then corrects the field with performTextReplacement and waits for "Hello, " from
 * the home screen.
 */
package com.braratix.app

import com.braratix.stubs.GoogleSignInStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import org.junit.Test

/** Jobs 3, 4 and 5: the sign-in screen from MainActivity against stubs/. */
class AuthTest : AppTest() {
    private fun launchSignIn() {
        GksApi.completeOnboarding()
        launch()
        waitForText("Continue with Google")
    }

    @Test
    fun signInWithEmailGoesHomeAndAWrongPasswordShowsTheServersMessage() {
        launchSignIn()
        type("Email", "asha@example.com")
        type("Password", "wrong-pass")
        click("Sign in")
        waitForText("Incorrect email or password.")
        // A rejected password leaves no token stored on the client.
        assertFalse(GksApi.hasToken())
        compose.onNodeWithText("Password").performTextReplacement("asha-pass-1")
        click("Sign in")
        waitForText("Hello, ")
        // Checks that the server issued a token to the seed account and that the client kept one.
        assertTrue(server.tokens.containsValue(server.accounts.first()) && GksApi.hasToken())
    }

    @Test
    fun registerChecksTheConfirmationBeforeSending() {
        launchSignIn()
        click("New here? Create an account")
        type("Full name", "Ravi Kumar")
        type("Mobile number", "91234 56789")
        type("Email", "ravi@example.com")
        type("Password", "ravi-pass-1")
        type("Confirm password", "ravi-pass-2")
        click("Create account")
        waitForText("Passwords do not match.")
        // The mismatch is caught before sending: the stub recorded no register request.
        assertTrue(server.received.none { it.first == "register" })
        compose.onNodeWithText("Confirm password").performTextReplacement("ravi-pass-1")
        click("Create account")
        waitForText("Hello, ")
        // The phone number is stored without its space.
        assertEquals("9123456789", server.accounts.single { it.email == "ravi@example.com" }.phone)
    }

    @Test
    fun forgotPasswordEndsInASignInWithTheNewPassword() {
        launchSignIn()
        click("Forgot password?")
        click("Send code")
        waitForText("Please enter your email.")
        type("Email", "asha@example.com")
        click("Send code")
        waitForText("Resend code in")
        type("Code", "000000")
        click("Verify")
        waitForText("The code is not correct.")
        // The code is read from the stub's only outbox message by keeping just its digits.
        val code = server.outbox.single().second.filter(Char::isDigit)
        compose.onNodeWithText("Code").performTextReplacement(code)
        click("Verify")
        waitForText("Choose a new password")
        type("New password", "asha-new-pass")
        type("Confirm new password", "asha-new-pass")
        click("Set password")
        waitForText("Your password has been changed")
        click("Back to sign in")
        type("Password", "asha-new-pass")
        click("Sign in")
        waitForText("Hello, ")
    }

    @Test
    fun googleSignInOfANewAccountCompletesItsPhone() {
        // With a null account, Google sign-in ends as cancelled; setting a pair afterwards lets
        // the same button succeed.
        GoogleSignInStandIn.account = null
        launchSignIn()
        click("Continue with Google")
        waitForText("Google sign-in was cancelled.")
        GoogleSignInStandIn.account = "meera.nair@gmail.com" to "Meera Nair"
        click("Continue with Google")
        waitForText("Complete your account")
        type("Mobile number", "98111 22233")
        click("Continue")
        waitForText("Hello, ")
        val account = server.accounts.single { it.email == "meera.nair@gmail.com" }
        // The name comes from the Google account, and the phone is stored with digits only.
        assertEquals("Meera Nair" to "9811122233", account.name to account.phone)
    }
}
