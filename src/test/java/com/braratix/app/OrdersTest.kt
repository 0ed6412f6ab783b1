/*
 * Tests Track Orders against the stub server. openOrders signs in, places a number of mug orders
 * (GK-1001 onward) and opens the list; the tests then search, open an order's detail, act on
 * design proofs and pay the balance through Razorpay's checkout. After each action the stub
 * server's stored order is checked. The last test calls createInvoicePdf and renderInvoicePages
 * directly on a hand-built order JSON and searches the PDF for drawn text.
 */
package com.braratix.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 11 and 20: track orders (search, detail, proofs, balance, invoice) and the invoice PDF. */
class OrdersTest : AppTest() {
    /** The seed customer opens Track Orders after placing [count] orders. */
    private fun openOrders(count: Int): ActivityScenario<MainActivity> {
        val scenario = signedInLaunch()
        // Orders are placed before the list opens, so they are already there when it first loads.
        placeMugOrders(count)
        waitForText("Classic Visiting Card")
        click("Track Orders")
        return scenario
    }

    /**
     * True when at least one node carries exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun anEarlierOrderIsFoundBySearchAndItsDetailShowsItsTotals() {
        openOrders(2)
        waitForText("#GK-1002")
        type("Search order number, type or status", "1001")
        // Searching "1001" must hide GK-1002, so the test waits until that order's card is gone.
        compose.waitUntil(5_000) { !shown("#GK-1002") }
        click("#GK-1001")
        waitForText("Photo Mug × 2")
        // Two mugs come to ₹698, and the detail shows that amount in four places.
        assertTrue(shown("Order total") && compose.onAllNodesWithText("₹698").fetchSemanticsNodes().size == 4)
        scrollClick("View Invoice")
        // View Invoice may sit below the fold, so it is reached with a scrolling click.
        waitForText("Invoice Preview")
    }

    @Test
    fun approvingAProofAndRequestingChangesReachTheServer() {
        openOrders(2)
        waitForText("#GK-1001")
        click("#GK-1001")
        waitForText("Version 1")
        // The full proof must be opened and dismissed with Done before Approve is tapped.
        click("Open Full Proof")
        waitForText("Done")
        click("Done")
        click("Approve")
        waitForText("Approve final design?")
        click("Yes, Approve")
        waitForText("Design approved")
        // Orders are stored in placement order, so index 0 is GK-1001, and its one proof must now
        // be approved.
        assertEquals("approved", server.orders.orders[0].proofs.single().status)
        compose.onNodeWithContentDescription("Back").performClick()
        waitForText("#GK-1002")
        click("#GK-1002")
        waitForText("Request Changes")
        click("Request Changes")
        type("Example: Make the photo larger and correct the name spelling", "Make the photo larger")
        click("Send Changes")
        waitForText("Your changes were sent")
        val proof = server.orders.orders[1].proofs.single()
        // GK-1002's proof must be marked changes_requested and carry the typed note.
        assertEquals("changes_requested" to "Make the photo larger", proof.status to proof.note)
    }

    @Test
    fun aBalancePaidWithASignedPaymentClearsTheBalance() {
        val scenario = openOrders(1)
        waitForText("#GK-1001")
        click("#GK-1001")
        waitForText("Photo Mug × 2")
        scrollClick("Pay ₹698")
        // Two things must both hold before the result can be sent: the server has created a
        // gateway order, and the pay button is enabled again.
        compose.waitUntil(5_000) { server.orders.orders[0].gatewayOrderId.isNotEmpty() && compose.onAllNodes(hasText("Pay ₹698") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        // The balance payment must start Razorpay's checkout activity for a result.
        scenario.onActivity { assertEquals("com.razorpay.CheckoutActivity", shadowOf(it).nextStartedActivityForResult.intent.component?.className) }
        assertTrue(compose.onAllNodesWithText("Payment details", substring = true).fetchSemanticsNodes().isEmpty()) // none while the checkout is open
        // A forged signature must be refused, and the balance on the server stays 698.
        razorpayPays(scenario, signature = "forged")
        waitForText("The payment could not be verified.")
        assertEquals(698.0, server.orders.orders[0].balanceDue, 0.0)
        // A correctly signed payment must then clear the balance to zero and remove the pay
        // button.
        razorpayPays(scenario)
        waitForText("Payment successful")
        compose.waitUntil(5_000) { !shown("Pay ₹698") }
        assertEquals(0.0, server.orders.orders[0].balanceDue, 0.0)
    }

    @Test
    fun theInvoicePdfCarriesTheOrdersLinesAndTotals() {
        // The numbers add up: 698 subtotal + 40 delivery − 200 wallet = 538 total, and 538 − 100
        // paid = 438 balance due.
        val order = JsonParser.parseString("""{"order_number":"GK-1007","status":"in_progress","customer_name":"Asha Verma",
            "items":[{"name":"Photo Mug","quantity":2,"unit_price":349,"line_total":698}],"subtotal":698,"delivery_charge":40,
            "wallet_used":200,"total":538,"amount_paid":100,"balance_due":438,"fulfillment":"home_delivery"}""").asJsonObject
        val pdf = String(createInvoicePdf(order))
        // Each label must be drawn as a PDF string with Tj. The status and fulfillment codes show
        // as "In progress" and "Home Delivery", the invoice number gets a "GKS-" prefix, and the
        // wallet amount is shown negated as "Rs. -200".
        listOf("(GKS-GK-1007)", "(In progress)", "(Photo Mug)", "(Delivery)", "(Wallet used)", "(Rs. -200)", "(Rs. 538)", "(Rs. 438)", "(Home Delivery)")
            .forEach { assertTrue(it, "$it Tj" in pdf) }
        // The order has no discount field, so no Discount line may be drawn.
        assertTrue("(Discount)" !in pdf)
        // Even an empty order object must build a PDF that renders to exactly one page.
        assertEquals(1, renderInvoicePages(context.cacheDir, createInvoicePdf(JsonParser.parseString("{}").asJsonObject)).size)
    }
}
