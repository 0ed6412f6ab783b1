/*
 * Builds a PDF one page at a time by drawing text, lines and filled boxes from top to bottom with
 * one shared Paint, then returns the finished file as bytes. A vertical cursor y holds the next
 * baseline. Most block methods first call ensure with their height, which finishes the current
 * page and opens a fresh one when the block would pass 795. The constructor opens page 1, so
 * blocks can be drawn right away. After finish the document is closed, so no block method may be
 * called again.
 */
package com.braratix.app

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument

import java.io.ByteArrayOutputStream
import java.util.Locale

internal class InvoiceWriter {
    private val document = PdfDocument()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The page being drawn on, which is null only after finish.
     */
    private var page: PdfDocument.Page? = null
    private var y = 0f
    private var pageNumber = 0
    /**
     * These are the horizontal margins, so wrapped text gets 553 - 42 = 511 points of width.
     */
    private val left = 42f
    private val right = 553f

    init { newPage() }

    private fun newPage() {
        // PdfDocument allows only one open page, so the previous page is finished before the next
        // one starts.
        page?.let(document::finishPage)
        pageNumber += 1
        // A page of 595 by 842 points is A4 size.
        val info = PdfDocument.PageInfo.Builder(595, 842, pageNumber).create()
        page = document.startPage(info)
        page!!.canvas.drawColor(Color.WHITE)
        y = 42f
    }

    private fun ensure(height: Float) {
        // For example, with y at 780 and a 29-point row, 809 is past the 795 limit, so the row
        // goes to a new page.
        if (y + height > 795f) newPage()
    }

    /**
     * The header draws from the current y without calling ensure.
     */
    fun header(name: String, tagline: String, address: String, phone: String, website: String) {
        // Compact branded ribbon
        paint.color = Color.rgb(23, 43, 77)
        page!!.canvas.drawRoundRect(left, y, right, y + 92f, 14f, 14f, paint)
        paint.color = Color.WHITE
        draw(name, left + 18f, y + 28f, 20f, bold = true, color = Color.WHITE)
        draw(tagline, left + 18f, y + 48f, 9.5f, false, color = Color.WHITE)
        // Phone and website are joined with " · " after blanks are dropped, and this goes under
        // the address, keeping at most two lines. For example, an address "A\nB" fills both lines
        // and pushes the contact line out.
        listOf(address, listOf(phone, website).filter(String::isNotBlank).joinToString(" · "))
            .filter(String::isNotBlank)
            .joinToString("\n")
            .lines()
            .take(2)
            .forEachIndexed { index, line -> draw(line, left + 18f, y + 66f + index * 13f, 8f, false, color = Color.WHITE) }
        y += 111f
    }

    fun title(value: String) {
        ensure(40f)
        draw(value, left, y, 21f, bold = true, color = Color.rgb(31, 102, 229))
        y += 26f
        line()
        y += 10f
    }

    fun section(value: String) {
        ensure(24f)
        draw(value, left, y, 10f, bold = true, color = Color.rgb(31, 102, 229))
        y += 17f
    }

    fun text(value: String, bold: Boolean = false) {
        if (value.isBlank()) return
        ensure(16f)
        draw(value, left, y, 10f, bold = bold)
        y += 15f
    }

    fun wrapped(value: String, muted: Boolean = false) {
        if (value.isBlank()) return
        // wrap measures with the current paint, so size and typeface are set first to match the
        // drawn text.
        paint.textSize = 9.5f
        paint.typeface = Typeface.DEFAULT
        val lines = wrap(value, right - left)
        // The whole paragraph is kept on one page where it fits, so three lines need 3 * 14 + 2 =
        // 44 points.
        ensure(lines.size * 14f + 2f)
        lines.forEach { line ->
            draw(line, left, y, 9.5f, color = if (muted) Color.rgb(102, 112, 133) else Color.rgb(35, 45, 66))
            y += 14f
        }
    }

    fun twoColumn(leftLabel: String, leftValue: String, rightLabel: String, rightValue: String) {
        ensure(35f)
        draw(leftLabel.uppercase(Locale.US), left, y, 7.5f, bold = true, color = Color.rgb(102, 112, 133))
        draw(rightLabel.uppercase(Locale.US), 326f, y, 7.5f, bold = true, color = Color.rgb(102, 112, 133))
        y += 13f
        draw(leftValue, left, y, 10f, bold = true)
        draw(rightValue, 326f, y, 10f, bold = true)
        y += 22f
    }

    fun itemHeader() {
        ensure(28f)
        paint.color = Color.rgb(234, 242, 255)
        page!!.canvas.drawRoundRect(left, y - 12f, right, y + 12f, 5f, 5f, paint)
        draw("ITEM", left + 8f, y + 3f, 8f, bold = true, color = Color.rgb(23, 43, 77))
        draw("QTY", 365f, y + 3f, 8f, bold = true, color = Color.rgb(23, 43, 77))
        draw("RATE", 425f, y + 3f, 8f, bold = true, color = Color.rgb(23, 43, 77))
        draw("AMOUNT", 493f, y + 3f, 8f, bold = true, color = Color.rgb(23, 43, 77))
        y += 24f
    }

    fun item(name: String, quantity: Int, rate: Double, amount: Double) {
        paint.textSize = 9.5f
        paint.typeface = Typeface.DEFAULT_BOLD
        // Names are wrapped at 300 points with bold metrics, and anything past three lines is
        // dropped.
        val lines = wrap(name, 300f).take(3)
        // One or two lines give 29 points and three lines give 51.
        val rowHeight = maxOf(29f, lines.size * 13f + 12f)
        ensure(rowHeight)
        lines.forEachIndexed { index, line -> draw(line, left + 8f, y + index * 13f, 9.5f, index == 0) }
        draw(quantity.toString(), 373f, y, 9.5f)
        draw(invoiceMoney(rate), 425f, y, 9.5f)
        draw(invoiceMoney(amount), 493f, y, 9.5f, bold = true)
        // The divider goes 7 points above the bottom of the row, and the next row starts 10 points
        // below it.
        y += rowHeight - 7f
        line(Color.rgb(225, 229, 237))
        y += 10f
    }

    fun moneyRow(label: String, amount: Double, strong: Boolean = false) {
        ensure(20f)
        draw(label, 362f, y, if (strong) 10.5f else 9.5f, bold = strong)
        draw("Rs. ${invoiceMoney(amount)}", 493f, y, if (strong) 10.5f else 9.5f, bold = strong, color = if (strong) Color.rgb(31, 102, 229) else Color.rgb(35, 45, 66))
        y += 18f
    }

    fun space(value: Float) { ensure(value); y += value }

    fun finish(): ByteArray {
        // Only the page that is open when finish runs gets this footer, drawn at 815 in the bottom
        // margin.
        draw("Page $pageNumber", right - 35f, 815f, 7.5f, color = Color.rgb(102, 112, 133))
        page?.let(document::finishPage)
        page = null
        // The document is written to memory before it is closed, because after close it cannot be
        // written.
        return ByteArrayOutputStream().use { stream ->
            document.writeTo(stream)
            document.close()
            stream.toByteArray()
        }
    }

    private fun line(color: Int = Color.rgb(210, 217, 228)) {
        paint.color = color
        paint.strokeWidth = 1f
        page!!.canvas.drawLine(left, y, right, y, paint)
    }

    private fun draw(value: String, x: Float, baseline: Float, size: Float, bold: Boolean = false, color: Int = Color.rgb(35, 45, 66)) {
        paint.color = color
        paint.textSize = size
        paint.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Each string is cut to 95 characters, whatever its width.
        page!!.canvas.drawText(value.take(95), x, baseline, paint)
    }

    private fun wrap(value: String, maxWidth: Float): List<String> {
        val words = value.trim().split(Regex("\\s+"))
        val lines = arrayListOf<String>()
        var current = ""
        words.forEach { word ->
            val test = if (current.isBlank()) word else "$current $word"
            // Wrapping is greedy: a word is added while the line still fits. A word wider than
            // maxWidth is kept alone on its own line, because current is blank when it arrives.
            if (paint.measureText(test) <= maxWidth || current.isBlank()) current = test
            else { lines.add(current); current = word }
        }
        if (current.isNotBlank()) lines.add(current)
        // Blank input gives one empty line, so a blank item name still gets the minimum row height
        // of 29.
        return lines.ifEmpty { listOf("") }
    }
}
