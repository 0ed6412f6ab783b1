/*
 * Covers support tickets through MainActivity against the stub server. earlierTicket signs in
 * through GksApi and creates a ticket with a small text attachment, returning its id, and
 * openSupport opens the ticket list. The tests create a ticket with an attachment through the
 * pickers, reply to a ticket, save an attachment back to a file, and close a ticket opened from a
 * notification. After each step they check the stub server's stored tickets and messages,
 * comparing attachment bytes exactly.
 */
package com.braratix.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 14: support tickets from MainActivity against stubs/. */
class SupportTest : AppTest() {
    /**
     * These bytes are the attachment content, compared exactly after upload and after save.
     */
    private val note = "Order GK-1001: the name on the mug should read Asha.".toByteArray()

    /**
     * The file is written again on each call, so every use has the same content.
     */
    private fun noteFile() = File(context.cacheDir, "note.txt").apply { writeBytes(note) }

    /** A ticket the customer opened earlier with the note attached; its id. */
    private fun earlierTicket(): Int = runBlocking {
        // Creating the ticket needs a session, so the seed customer signs in first.
        GksApi.login("asha@example.com", "asha-pass-1")
        val created = GksApi.createSupportTicket("design", "Name spelling", "Please fix the name.", "",
            ProductDesignFile("note.txt", Uri.fromFile(noteFile()), "text/plain")) as ApiResult.Success
        // The cast fails the test if ticket creation returned an error.
        created.data.getAsJsonObject("ticket").get("id").asInt
    }

    private fun openSupport(): ActivityScenario<MainActivity> = signedInLaunch().also {
        waitForText("Classic Visiting Card")
        click("Support")
        waitForText("New ticket")
    }

    @Test
    fun aNewTicketWithAnAttachmentAppearsInTheList() {
        val scenario = openSupport()
        click("New ticket")
        type("Subject", "Late delivery")
        type("Message", "My frame has not arrived.")
        click("Attach file")
        answerPicker(scenario, Intent.ACTION_OPEN_DOCUMENT, noteFile())
        waitForText("note.txt")
        click("Submit ticket")
        // A "Save" button for the attachment shows that the ticket opened with it.
        waitForText("Save note.txt")
        // The new ticket must hold exactly one message, whose attachment has the picked bytes.
        assertArrayEquals(note, server.support.tickets.single().messages.single().attachment!!.bytes)
        compose.onNodeWithContentDescription("Back").performClick()
        // Going back, the new ticket is listed by its subject.
        waitForText("Late delivery")
    }

    @Test
    fun openingATicketShowsItsMessagesAndAReplyIsAdded() {
        earlierTicket()
        openSupport()
        waitForText("Name spelling")
        click("Name spelling")
        waitForText("Please fix the name.")
        type("Your reply", "Also make the text blue.")
        click("Send reply")
        waitForText("Also make the text blue.")
        // The ticket now has the original message and the reply.
        assertEquals(2, server.support.tickets.single().messages.size)
    }

    @Test
    fun theAttachmentSavesToThePickedFileWithTheSameBytes() {
        earlierTicket()
        val scenario = openSupport()
        waitForText("Name spelling")
        click("Name spelling")
        waitForText("Save note.txt")
        click("Save note.txt")
        // The target file is deleted first, so the wait below only ends once the app has written
        // to it.
        val saved = File(context.cacheDir, "saved.txt").apply { delete() }
        answerPicker(scenario, Intent.ACTION_CREATE_DOCUMENT, saved)
        compose.waitUntil(5_000) { saved.length() > 0 }
        // The saved file must match the uploaded note byte for byte.
        assertArrayEquals(note, saved.readBytes())
    }

    @Test
    fun aTicketOpenedFromANotificationClosesAndShowsAsClosed() {
        // Setting the pending ticket id makes the launch open that ticket directly, as a
        // notification tap would.
        GksNotificationNavigation.ticketId = earlierTicket()
        signedInLaunch()
        waitForText("Please fix the name.")
        click("Close ticket")
        waitForText("This ticket is closed.")
        // Closing must also change the ticket's status on the server.
        assertEquals("closed", server.support.tickets.single().status)
        compose.onNodeWithContentDescription("Back").performClick()
        // Back in the list, the ticket must show its closed status.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("closed").fetchSemanticsNodes().isNotEmpty() }
    }
}
