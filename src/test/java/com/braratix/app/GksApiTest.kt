/*
 * Exercises GksApi directly against the stub server, with no screens involved. The tests cover how
 * errors are made (from the response's ok flag, from an HTTP error body with its status, or from a
 * network failure), when the bearer header is sent, how an FCM token saved while signed out is
 * held back until sign-in, and how a one-time login code is exchanged for a session. The server's
 * recorded requests, tokens and accounts are checked after each call.
 */
package com.braratix.app

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 21: the API client's rules against stubs/. */
class GksApiTest : AppTest() {
    @Test
    fun errorsComeFromTheOkFlagTheHttpErrorBodyOrTheNetwork() = runBlocking {
        // The seed data already has an account with this email, so the register call is refused
        // with the server's message and no status code.
        val refused = GksApi.register("Ravi", "asha@example.com", "98765 43210", "long-enough-1")
        assertEquals(ApiResult.Error("An account with this email already exists."), refused)

        val wrong = GksApi.login("asha@example.com", "wrong") as ApiResult.Error
        assertEquals("Incorrect email or password.", wrong.message)
        // A wrong password keeps the HTTP status with the message, so callers can tell 401 apart
        // from other failures.
        assertEquals(401, wrong.statusCode)

        // With the stub server stopped the call cannot connect, and the client turns that into the
        // generic connection message. The finally block restarts the server even when the
        // assertion fails, so later tests have a running server.
        server.stop()
        try {
            assertEquals(ApiResult.Error("Check your internet connection and try again."), GksApi.health())
        } finally {
            server.start()
        }
    }

    @Test
    fun bearerHeaderGoesOnlyWhenSignedIn() = runBlocking {
        GksApi.health()
        // Each received entry pairs an endpoint with its Authorization header, which is null while
        // no token is stored.
        assertNull(server.received.last().second)
        GksApi.login("asha@example.com", "asha-pass-1")
        GksApi.health()
        val header = server.received.last().second!!
        // The header must be "Bearer " followed by a token the stub server actually issued at
        // login.
        assertTrue(header.startsWith("Bearer ") && server.tokens.containsKey(header.removePrefix("Bearer ")))
        GksApi.logout()
        // Logout must clear the token on both sides: the server's session store and the client's
        // saved token.
        assertTrue(server.tokens.isEmpty() && !GksApi.hasToken())
    }

    @Test
    fun fcmTokenSavedWhileSignedOutIsSentAfterSignIn() = runBlocking {
        val saved = GksApi.registerFcmToken("device-token-1") as ApiResult.Success
        // While signed out the token is not sent; the client answers locally that it is kept for
        // the next login.
        assertTrue(saved.data.get("saved_for_next_login").asBoolean)
        assertTrue(server.fcmTokens.isEmpty())
        GksApi.register("Ravi Kumar", "ravi@example.com", "+91 91234-56789", "ravi-pass-1")
        // Registering counts as signing in, so the held token is sent and tied to the new
        // account's email.
        assertEquals("ravi@example.com", server.fcmTokens["device-token-1"]?.email)
        // The phone is stored as digits only: "+91 91234-56789" becomes "919123456789".
        assertEquals("919123456789", server.accounts.last().phone)
        GksApi.logout()
        assertTrue(server.fcmTokens.isEmpty())
    }

    @Test
    fun exchangeLoginCodeStoresTheTokenOnce() = runBlocking {
        val code = server.issueLoginCode("asha@example.com")
        // The code is passed with spaces around it, so the client must trim it before exchanging.
        assertTrue(GksApi.exchangeLoginCode(" $code ") is ApiResult.Success)
        assertTrue(GksApi.hasToken())
        assertEquals("Asha Verma", (GksApi.me() as ApiResult.Success).data.getAsJsonObject("user").get("name").asString)
        GksApi.clearToken()
        // After the token is cleared, exchanging the same code again is refused with 401, so a
        // login code works only once.
        assertEquals(ApiResult.Error("This sign-in link has expired.", 401), GksApi.exchangeLoginCode(code))
    }
}
