/*
 * Covers the product list, product detail and checkout through MainActivity against the stub
 * server. openProducts signs in and opens the list once a product shows, and awaitCheckout waits
 * until an online order has its gateway order and the button is enabled again. The tests check
 * search and category filters, a cash-on-delivery order with its total and recommendations, and an
 * online order that goes through cancel, forged signature and valid payment. Results are checked
 * both on screen and in the stub server's stored orders.
 */
package com.braratix.app

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 7, 8 and 19: products, product detail and checkout, Razorpay's result through MainActivity. */
class ProductsTest : AppTest() {
    private fun openProducts() = signedInLaunch().also {
        waitForText("Classic Visiting Card")
        click("Products")
        waitForText("Photo Mug")
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Waits until the app has asked for the gateway order and handed it to Razorpay's checkout. */
    private fun awaitCheckout() = compose.waitUntil(5_000) {
        // Both must hold: lastOrNull is null until an order exists, and the button stays disabled
        // while the checkout is being prepared.
        server.orders.orders.lastOrNull()?.gatewayOrderId?.isNotEmpty() == true &&
            compose.onAllNodes(hasText("Place order") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun searchAndACategoryNarrowTheList() {
        openProducts()
        type("Search products", "mug")
        compose.waitUntil(5_000) { !shown("Wooden Photo Frame") }
        assertTrue(shown("Photo Mug"))
        // The search is cleared first, so only the category filters the list.
        compose.onNodeWithText("Search products").performTextReplacement("")
        click("Visiting Cards")
        waitForText("Premium Visiting Card")
        // The list updates asynchronously, so the test polls until the mug is gone.
        compose.waitUntil(5_000) { !shown("Photo Mug") }
        assertTrue(shown("Classic Visiting Card"))
    }

    @Test
    fun cashOnDeliveryCompletesWithItsNumberAndRecommendations() {
        openProducts()
        click("Classic Visiting Card")
        waitForText("Sides")
        // Picks quantity 250 and double sides, which together give the total checked below.
        click("250")
        click("double")
        scrollClick("Place order")
        waitForText("Order placed")
        waitForText("GK-1001")
        waitForText("₹1121.25")
        // The confirmation also recommends other products, here the premium card.
        waitForText("Premium Visiting Card")
        val order = server.orders.orders.single()
        // The stored total and payment method must match what the screen showed.
        assertEquals(1121.25 to "cod", order.total to order.details.get("payment_method").asString)
    }

    /** One checkout per test class: Razorpay's SDK keeps state across checkouts in one process. */
    @Test
    fun anOnlinePaymentReportsACancelRefusesABadSignatureAndVerifiesASignedOne() {
        val scenario = openProducts()
        click("Wooden Photo Frame")
        waitForText("Frame size")
        click("12 x 18 in")
        scrollClick("online")
        scrollClick("Place order")
        awaitCheckout()
        // Calls the activity's payment-error callback directly, as Razorpay would on a cancel.
        scenario.onActivity { it.onPaymentError(0, "cancelled", null) }
        waitForText("Payment was cancelled. You can try again.")
        // The cancel must also be recorded as a failure on the server's order.
        compose.waitUntil(5_000) { server.orders.orders.single().failures.isNotEmpty() }
        // The same order can still be paid after the cancel; a forged signature is refused first.
        razorpayPays(scenario, signature = "forged")
        waitForText("The payment could not be verified.")
        razorpayPays(scenario)
        waitForText("Order placed")
        waitForText("₹799")
        // Only the correctly signed payment clears the balance.
        assertEquals(0.0, server.orders.orders.single().balanceDue, 0.0)
    }
}
