/*
 * Drives the home dashboard through MainActivity against the stub server. launchHome signs in and
 * waits for a catalogue product to show, which marks the bootstrap data as loaded. The tests then
 * check the greeting, categories, prices and the unread badge, follow a reel to its external link,
 * filter by a category, log out, and recover from an injected server error with Retry.
 */
package com.braratix.app

import android.content.Intent
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.braratix.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 6: the home dashboard from MainActivity against stubs/. */
class HomeTest : AppTest() {
    /**
     * Waiting for a known catalogue item ensures the dashboard has loaded before any test taps.
     */
    private fun launchHome() = signedInLaunch().also { waitForText("Classic Visiting Card") }

    @Test
    fun homeShowsTheCatalogueTheUnreadCountAndOpensAReelAndACategory() {
        val scenario = launchHome()
        waitForText("Hello, Asha Verma")
        waitForText("Photo Frames")
        waitForText("₹549")
        // The Notifications button's text is the unread count; the seed data leaves one unread
        // notice.
        compose.onNodeWithContentDescription("Notifications").assertTextEquals("1")
        click("How we print frames")
        waitForText("From your photo to your wall.")
        click("View")
        scenario.onActivity {
            val opened = shadowOf(it).nextStartedActivity
            // The reel's View button must hand its link to an external viewer with ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW to "https://shop.example/reels/frames", opened.action to opened.dataString)
        }
        click("Gifts")
        waitForText("Photo Mug")
        // After choosing Gifts, the mug stays listed and the frame, which belongs to another
        // category, must be gone.
        compose.onNodeWithText("Wooden Photo Frame").assertDoesNotExist()
    }

    @Test
    fun logoutReturnsToSignInWithoutTheToken() {
        launchHome()
        compose.onNodeWithContentDescription("Logout").performClick()
        waitForText("Continue with Google")
        assertFalse(GksApi.hasToken())
        // Logout must also end the session on the server, leaving the server's token store empty.
        assertTrue(server.tokens.isEmpty())
    }

    @Test
    fun aServerErrorShowsRetryAndRetryLoads() {
        // Makes the stub server answer the bootstrap request with 503 and a message, which the
        // home screen must show.
        server.faults["bootstrap"] = StubServer.Failure(503, "The catalogue is being updated.")
        signedInLaunch()
        waitForText("The catalogue is being updated.")
        compose.onNodeWithContentDescription("Retry").performClick()
        // The test expects the retry to load the catalogue, so the injected failure must not recur
        // on the second bootstrap request.
        waitForText("Classic Visiting Card")
    }
}
