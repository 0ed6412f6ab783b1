/*
 * Tests the printout flow: choosing documents, getting per-document quotes, changing print
 * settings, and placing an order paid through Razorpay's result. pdf writes a small text PDF with
 * one page object per page and an optional /Encrypt entry, and pick signs in, opens Printouts and
 * answers the picker with any number of files. The totals shown after each change check that the
 * server's quote follows each document's own settings. The paid order is checked on the stub
 * server for its kind, balance and stored file bytes.
 */
package com.braratix.app

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 9 and 19: printouts from MainActivity against stubs/, paid through Razorpay's result. */
class PrintoutsTest : AppTest() {
    /** A PDF of [pages] A4 pages; a protected one carries an /Encrypt dictionary. */
    private fun pdf(name: String, pages: Int, protected: Boolean = false) = File(context.cacheDir, name).apply {
        // Each page is one /Type /Page object with an A4 MediaBox of 595 × 842 points.
        writeText("%PDF-1.4\n" + "<< /Type /Page /MediaBox [0 0 595 842] >>\n".repeat(pages) + (if (protected) "<< /Encrypt 9 0 R >>\n" else "") + "%%EOF\n")
    }

    private fun pick(vararg files: File): ActivityScenario<MainActivity> = signedInLaunch().also {
        waitForText("Classic Visiting Card")
        click("Printouts")
        click("Choose documents")
        answerPicker(it, Intent.ACTION_OPEN_DOCUMENT, *files)
    }

    @Test
    fun twoDocumentsWithDifferentSettingsGetAQuoteFollowingThem() {
        pick(pdf("notes.pdf", 3), pdf("form.pdf", 2))
        // At ₹2 a page in the default settings, 3 pages cost ₹6 and 2 pages cost ₹4, for a total
        // of ₹10.
        listOf("3 pages · ₹6", "2 pages · ₹4", "Total: ₹10", "notes.pdf").forEach(::scrollTo)
        compose.onAllNodesWithText("Preview")[0].performClick()
        waitForText("Close")
        click("Close")
        compose.onAllNodesWithText("color")[0].performClick()
        // Colour on the first document alone gives ₹28, that is ₹24 for its 3 pages plus the
        // unchanged ₹4.
        scrollTo("Total: ₹28")
        scrollTo("notes.pdf")
        compose.onAllNodesWithText("double")[0].performClick()
        // Switching the first document to double-sided lowers its share from ₹24 to ₹19.20, so the
        // total becomes ₹23.20.
        scrollTo("Total: ₹23.20")
        // The second document keeps its own default quote, so the settings apply per document.
        scrollTo("2 pages · ₹4")
    }

    @Test
    fun anOrderPaidThroughTheBridgeCompletesWithItsNumber() {
        val notes = pdf("notes.pdf", 3)
        val scenario = pick(notes)
        scrollTo("Total: ₹6")
        scrollTo("Place order and pay")
        click("Place order and pay")
        // The result is only sent once the server has created the gateway order for the single new
        // order.
        compose.waitUntil(5_000) { server.orders.orders.singleOrNull()?.gatewayOrderId?.isNotEmpty() == true }
        razorpayPays(scenario)
        waitForText("Order placed")
        waitForText("GK-1001")
        val order = server.orders.orders.single()
        assertEquals("printout" to 0.0, order.kind to order.balanceDue)
        // The server must hold exactly the bytes of the picked PDF.
        assertArrayEquals(notes.readBytes(), order.files.values.single().bytes)
    }

    @Test
    fun aFileThatCannotBeReadIsDroppedWithAMessage() {
        // One picked file no longer exists and the other is protected: the missing file is
        // dropped, while the protected one is still quoted.
        pick(File(context.cacheDir, "gone.pdf").apply { delete() }, pdf("locked.pdf", 4, protected = true))
        scrollTo("Password-protected PDF · ₹2") // once the quote is in
        scrollTo("1 file(s) could not be read and were skipped.")
        // The unreadable file must not be listed at all.
        assertEquals(0, compose.onAllNodesWithText("gone.pdf").fetchSemanticsNodes().size)
    }
}
