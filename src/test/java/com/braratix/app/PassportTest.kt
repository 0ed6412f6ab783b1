/*
 * Tests the passport-photo flow: picking a photo, editing, pricing and paying. The bitmap helpers
 * that cut out the figure and render the final photo are also called directly. photo writes a real
 * PNG with the AWT image API, and pick signs in, opens the passport screen and answers the
 * document picker with it. The order test then checks the stub server's stored order: its total,
 * its balance, the saved position and the two uploaded image fields.
 */
package com.braratix.app

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 10: the passport photo from MainActivity against stubs/, and the rules its pictures follow. */
class PassportTest : AppTest() {
    /** A real PNG: a red figure on a white background. */
    private fun photo(width: Int, height: Int) = File(context.cacheDir, "photo-$width.png").apply {
        // The image is drawn on a white background, with a red rectangle starting a quarter of the
        // width in and a fifth of the height down; it is half the width wide and four fifths of
        // the height tall. For 400 × 500 that gives a 200 × 400 rectangle at (100, 100).
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color.WHITE; fillRect(0, 0, width, height); color = java.awt.Color.RED; fillRect(width / 4, height / 5, width / 2, height * 4 / 5) }.dispose()
        ImageIO.write(image, "png", this)
    }

    private fun pick(file: File): ActivityScenario<MainActivity> = signedInLaunch().also {
        waitForText("Classic Visiting Card")
        click("Passport Photo")
        click("Choose photo")
        // The picker is answered only after "Choose photo", so the activity already expects a
        // result.
        answerPicker(it, Intent.ACTION_OPEN_DOCUMENT, file)
    }

    @Test
    fun aPhotoSmallerThan300By350IsRefused() {
        // A height of 400 is enough, but a width of 280 is below 300, so the photo must be
        // refused.
        pick(photo(280, 400))
        waitForText("The photo must be at least 300 × 350 pixels.")
    }

    @Test
    fun aValidPhotoIsEditedAndOrderedWithTheQuotesTotal() {
        val scenario = pick(photo(400, 500))
        // Preparing the preview can take a while, so the test polls for up to ten seconds.
        // runCatching turns the failing assertExists into false.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithContentDescription("Passport photo preview").assertExists() }.isSuccess }
        // Swiping moves the photo within the frame; the resulting position is saved with the order
        // below.
        compose.onNodeWithContentDescription("Passport photo preview").performTouchInput { swipeLeft() }
        scrollClick("express")
        waitForText("Total: ₹150")
        scrollClick("+")
        // Express costs ₹150 a copy, so raising the count to two makes ₹300.
        waitForText("Total: ₹300")
        scrollClick("Place order and pay")
        compose.waitUntil(5_000) { server.orders.orders.singleOrNull()?.gatewayOrderId?.isNotEmpty() == true }
        razorpayPays(scenario)
        waitForText("Back to Home")
        val order = server.orders.orders.single()
        assertEquals(listOf(300.0, 0.0), listOf(order.total, order.balanceDue))
        // The swipe is saved as a horizontal offset with a zero vertical part.
        assertEquals("-260,0", order.details.get("position").asString)
        // Both the picked photo and the processed one must be uploaded, under their own form
        // fields.
        assertEquals(setOf("photo", "processed_photo"), order.files.values.map { it.field }.toSet())
    }

    @Test
    fun foregroundAndRenderRules() {
        // The mask (2 x 1) is read at its own size: its left half keeps the source, its right half is cleared.
        val source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        // Two native-order floats (8 bytes) form a 2 × 1 mask with values 0.9 and 0.1. rewind
        // moves the read position back to the start, which the puts had moved.
        val mask = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).putFloat(0.9f).putFloat(0.1f).apply { rewind() }
        val foreground = createForegroundBitmap(source, mask, 2, 1)
        // On the 4 × 2 source, row 1 is red in columns 0 and 1, where the 0.9 mask cell is
        // stretched, and fully cleared (0) in columns 2 and 3, under the 0.1 cell.
        assertEquals(listOf(android.graphics.Color.RED, android.graphics.Color.RED, 0, 0), (0..3).map { foreground.getPixel(it, 1) })

        val changed = renderPassportPhoto(source, true, "#D6E6FF", 1f, 0f, 0f, 100f, 100f, 0f, "ASHA")
        val kept = renderPassportPhoto(source, false, "#D6E6FF", 1f, 0f, 0f, 100f, 100f, 0f, "")
        // The output always has the fixed passport size, whatever the source size.
        assertEquals(PassportWidth to PassportHeight, changed.width to changed.height)
        // Robolectric's bitmap description records draw calls. When the background is changed, it
        // must be filled with the given colour, and when it is kept, with white.
        assertTrue(shadowOf(changed).description.contains("draw color ${android.graphics.Color.parseColor("#D6E6FF")}"))
        assertTrue(shadowOf(kept).description.contains("draw color ${android.graphics.Color.WHITE}"))
    }
}
