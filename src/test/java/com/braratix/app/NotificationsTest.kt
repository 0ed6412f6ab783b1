/*
 * Covers the in-app notification centre and push messages. orderNotice adds an order notice for
 * the seed customer on the stub server, and openCentre opens the centre from home. The push tests
 * build the Firebase messaging service with Robolectric and call its callbacks directly. The
 * posted notification's tap intent is then launched into MainActivity after sign-in, and any token
 * handed over while signed out must only reach the server after login. GksNotificationNavigation
 * holds the pending order to open and must be empty once the order screen has shown.
 */
package com.braratix.app

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 13 and 18: the notification centre and push, from MainActivity and the service against stubs/. */
class NotificationsTest : AppTest() {
    /**
     * The notice goes to the first seed account and is linked to order GK-1001, so tapping it can
     * open that order.
     */
    private fun orderNotice() = server.notify(server.accounts.first(), "Order GK-1001 is ready", "Collect it from the shop.", "order", "GK-1001")

    private fun openCentre() {
        signedInLaunch()
        waitForText("Classic Visiting Card")
        compose.onNodeWithContentDescription("Notifications").performClick()
        waitForText("Mark all read")
    }

    @Test
    fun tappingAnUnreadOrderNotificationMarksItReadAndOpensThatOrder() {
        orderNotice()
        openCentre()
        waitForText("Order GK-1001 is ready")
        // Unread notices are shown with a "● " prefix, so this text only matches while the notice
        // is still unread.
        click("● Order GK-1001 is ready")
        waitForText("#GK-1001")
        // The pending order number must be used up once the order screen is shown, or a later
        // launch would open it again.
        assertEquals(null, GksNotificationNavigation.orderNumber)
        compose.waitUntil(5_000) { server.notices.single { it.orderNumber == "GK-1001" }.read }
        // Only the tapped notice is marked read; at least one other notice, such as the seeded
        // welcome, stays unread.
        assertTrue(server.notices.any { !it.read })
    }

    @Test
    fun markAllRead() {
        orderNotice()
        openCentre()
        waitForText("Order GK-1001 is ready")
        click("Mark all read")
        // Marking is checked on the server, so the test polls until every stored notice is read.
        compose.waitUntil(5_000) { server.notices.all { it.read } }
        // The earlier notices stay listed after marking.
        waitForText("Welcome to BraraTix")
    }

    @Test
    fun aReceivedMessagePostsANotificationWhoseTapOpensThatOrder() {
        val service = Robolectric.setupService(GksFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("shop").addData("title", "Proof ready").addData("body", "Please review.")
            .addData("order_number", "GK-1002").build())
        // The message must post exactly one system notification.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The notification's tap is a PendingIntent; Robolectric's shadow exposes the Intent it
        // wraps so the test can launch it.
        val tap = shadowOf(posted.contentIntent).savedIntent
        GksApi.completeOnboarding()
        // Onboarding and sign-in are done before launch, so the tapped intent leads to the order
        // and not to the start screens.
        runBlocking { GksApi.login("asha@example.com", "asha-pass-1") }
        ActivityScenario.launch<MainActivity>(tap)
        waitForText("#GK-1002")
        // As with a tap inside the app, the pending order number is cleared once the order is
        // shown.
        assertEquals(null, GksNotificationNavigation.orderNumber)
    }

    @Test
    fun aNewTokenWhileSignedOutIsSentAfterSignIn() {
        Robolectric.setupService(GksFirebaseMessagingService::class.java).onNewToken("device-token-7")
        // While signed out the new token is only held locally.
        assertTrue(server.fcmTokens.isEmpty())
        runBlocking { GksApi.login("asha@example.com", "asha-pass-1") }
        // Login sends the held token, and the server ties it to the signed-in email.
        assertEquals("asha@example.com", server.fcmTokens["device-token-7"]?.email)
    }
}
