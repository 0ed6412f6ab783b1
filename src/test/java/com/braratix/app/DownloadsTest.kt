/*
 * Checks the download centre and the About screen end to end through MainActivity. openDownloads
 * builds the starting state: a signed-in customer with one mug order, fully paid through the
 * gateway calls, with the centre open. The tests then use tap to press a card's Preview or Save
 * button by position, and saveTo to answer the system save picker and read back the written file.
 * The bytes are compared with what the stub server stored, or searched for PDF text operators. The
 * About test reads each intent the activity started, in the order the buttons were tapped.
 */
package com.braratix.app

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 15 and 16: the download centre (list, preview, save) and About. */
class DownloadsTest : AppTest() {
    /** One order with its design upload, paid in full, then the download centre from home. */
    private fun openDownloads(): ActivityScenario<MainActivity> {
        // Signs in and places the order before any payment, so that order GK-1001 exists on the
        // stub server when the payment calls below run.
        val scenario = signedInLaunch()
        placeMugOrders(1)
        // Starts a native payment for the order and takes the gateway's order id from the
        // response's payment object; the cast fails the test if the call returned an error.
        val gatewayOrderId = runBlocking { (GksApi.startNativePayment("GK-1001") as ApiResult.Success).data }
            .getAsJsonObject("payment").get("order_id").asString
        // Verifies the payment with a signature the stub server computes itself over
        // "gatewayOrderId|pay_7Q", so verification succeeds and the order counts as paid.
        runBlocking { GksApi.verifyNativePayment("GK-1001", gatewayOrderId, "pay_7Q", server.orders.sign("$gatewayOrderId|pay_7Q")) }
        waitForText("Classic Visiting Card")
        click("Downloads")
        // The uploaded design's file name is the last card to appear, so waiting for it means all
        // three entries are listed.
        waitForText("design.png")
        return scenario
    }

    /** Taps [button] ("Preview" or "Save") on the card of the [index]th entry: invoice, receipt, upload. */
    private fun tap(button: String, index: Int) = compose.onAllNodesWithText(button)[index].performClick()

    /** Answers the save picker with a file and gives that file's bytes once written. */
    private fun saveTo(scenario: ActivityScenario<MainActivity>, name: String): ByteArray {
        // Any file left over from an earlier run is deleted first, so the wait below only ends
        // once the app has written new bytes.
        val file = File(context.cacheDir, name).apply { delete() }
        // The picker's suggested title must equal the expected file name, which checks the name
        // the app proposes as well as the file it writes.
        assertEquals(name, answerPicker(scenario, Intent.ACTION_CREATE_DOCUMENT, file).getStringExtra(Intent.EXTRA_TITLE))
        // Writing happens asynchronously after the picker returns, so the test polls for up to
        // five seconds until the file is non-empty.
        compose.waitUntil(5_000) { file.length() > 0 }
        return file.readBytes()
    }

    @Test
    fun theCentreListsAnOrdersInvoiceReceiptAndUpload() {
        openDownloads()
        // Each expected label is passed as the assertion message, so a failure names the entry
        // that is missing.
        listOf("Invoice GK-1001", "Payment receipt GK-1001", "design.png").forEach { assertTrue(it, compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty()) }
    }

    @Test
    fun anUploadPreviewsAsAnImageAndSavesWithItsBytes() {
        val scenario = openDownloads()
        // Index 2 is the upload card, since the cards run invoice, receipt, upload.
        tap("Preview", 2)
        waitForText("Close")
        click("Close")
        tap("Save", 2)
        // The saved bytes must match the single file the stub server stored for the first order,
        // byte for byte.
        assertArrayEquals(server.orders.orders[0].files.values.single().bytes, saveTo(scenario, "design.png"))
    }

    @Test
    fun aReceiptAndAnInvoiceBuildAsPdfs() {
        val scenario = openDownloads()
        // Index 1 is the payment receipt.
        tap("Preview", 1)
        waitForText("Close")
        click("Close")
        tap("Save", 1)
        val receipt = String(saveTo(scenario, "GKS-Receipt-3.pdf"))
        // "%PDF" is the PDF header; "(text) Tj" is how a PDF content stream shows a literal
        // string, so these checks find the payment id and the amount as drawn text. The 698
        // matches the two mugs at ₹349 that OrdersTest shows for the same order.
        assertTrue(receipt.startsWith("%PDF") && "(pay_7Q) Tj" in receipt && "(Rs. 698) Tj" in receipt)
        tap("Save", 0)
        val invoice = String(saveTo(scenario, "GKS-Invoice-GK-1001.pdf"))
        // The invoice must name the product and also draw a zero amount, "Rs. 0".
        assertTrue("(Photo Mug) Tj" in invoice && "(Rs. 0) Tj" in invoice)
    }

    @Test
    fun aboutOpensAPhotoFullScreenAndStartsCallWhatsAppAndDirections() {
        // Only a signed-in launch is needed here; no order is placed.
        val scenario = signedInLaunch()
        waitForText("Classic Visiting Card")
        scrollTo("About Example Services")
        click("About Example Services")
        waitForText("Our Story")
        compose.onNodeWithContentDescription("Shop photo 2").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        // The full-screen photo counts as closed only once no node described as "Close" is left.
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty() }
        // Scrolls to the last of the three contact buttons so that all of them can be tapped.
        scrollTo("Directions")
        val started = listOf("Call", "WhatsApp", "Directions").map { label ->
            click(label)
            var intent: Intent? = null
            // Robolectric's nextStartedActivity hands back the next intent the activity started
            // and removes it from the queue, so each tap reads its own intent; the !! below fails
            // the test if a tap started nothing.
            scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
            intent!!.action to intent!!.data.toString()
        }
        // Call must open the dialler with a tel: URI; WhatsApp and Directions must both be
        // ACTION_VIEW intents for web URLs. The list is compared in tap order.
        assertEquals(listOf(Intent.ACTION_DIAL to "tel:9000000000", Intent.ACTION_VIEW to "https://wa.me/919000000000",
            Intent.ACTION_VIEW to "https://www.google.com/maps/dir//Sunrise+Print+Studio,+12+Example+Road,+Sample+Colony,+Lucknow"), started)
    }
}
