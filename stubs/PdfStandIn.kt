/*
 * Stand-in for Android's PDF engine (PdfDocument's writer and PdfRenderer's PDFium), whose native
 * code does not run on this host. Robolectric shadows named in robolectric.properties:
 * PdfDocumentStandIn writes each page's drawn text as a plain PDF (one Helvetica text object per
 * drawText call, at the drawn position); PdfRendererStandIn opens a PDF file, counts its pages and
 * reads their sizes, refuses a password-protected one as the real renderer does, and renders
 * nothing onto the caller's bitmap (no rasteriser).
 */
package com.braratix.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

@Implements(PdfDocument::class)
class PdfDocumentStandIn {
    private class DrawnPage(val info: PdfDocument.PageInfo, val canvas: Canvas)

    private val pages = mutableListOf<DrawnPage>()

    @Implementation
    protected fun __constructor__() {}

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val canvas = Canvas()
        pages += DrawnPage(info, canvas)
        return PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
            .apply { isAccessible = true }.newInstance(canvas, info)
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {}

    @Implementation
    protected fun getPages(): List<PdfDocument.PageInfo> = pages.map { it.info }

    @Implementation
    protected fun close() {}

    @Implementation
    protected fun writeTo(out: OutputStream) {
        val body = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(text: String, stream: ByteArray? = null) {
            offsets += body.size()
            body.write("${offsets.size} 0 obj\n$text\n".toByteArray())
            stream?.let { body.write("stream\n".toByteArray()); body.write(it); body.write("\nendstream\n".toByteArray()) }
            body.write("endobj\n".toByteArray())
        }
        body.write("%PDF-1.4\n".toByteArray())
        // Objects: 1 catalog, 2 page tree, 3 font, then a page and its contents for each page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>")
        obj("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        pages.forEachIndexed { index, page ->
            val drawn = Shadow.extract<ShadowLegacyCanvas>(page.canvas)
            val content = ByteArrayOutputStream()
            (0 until drawn.textHistoryCount).map(drawn::getDrawnTextEvent).forEach { event ->
                val text = event.text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                content.write("BT /F1 10 Tf ${event.x} ${page.info.pageHeight - event.y} Td ($text) Tj ET\n".toByteArray())
            }
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${page.info.pageWidth} ${page.info.pageHeight}] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * index} 0 R >>")
            obj("<< /Length ${content.size()} >>", content.toByteArray())
        }
        val xref = body.size()
        body.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        offsets.forEach { body.write("%010d 00000 n \n".format(it).toByteArray()) }
        body.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        body.writeTo(out)
    }
}

@Implements(PdfRenderer::class)
class PdfRendererStandIn {
    /** The renderer this shadow belongs to, handed to its pages. */
    @RealObject
    private lateinit var owner: PdfRenderer

    /** Each page's width and height in points. */
    var sizes: List<Pair<Int, Int>> = emptyList()

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // The renderer owns the descriptor: reading it through AutoCloseInputStream closes it.
        val text = ParcelFileDescriptor.AutoCloseInputStream(input).use { it.readBytes() }.toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) throw IOException("file not in PDF format or corrupted")
        if ("/Encrypt" in text) throw SecurityException("password required or security scheme not supported")
        val boxes = Regex("""/MediaBox\s*\[\s*[-\d.]+\s+[-\d.]+\s+([-\d.]+)\s+([-\d.]+)\s*]""").findAll(text)
            .map { it.groupValues[1].toDouble().toInt() to it.groupValues[2].toDouble().toInt() }.toList()
        val count = Regex("""/Type\s*/Page\b(?!s)""").findAll(text).count()
        sizes = List(count) { boxes.getOrElse(it) { boxes.firstOrNull() ?: (612 to 792) } }
    }

    @Implementation
    protected fun getPageCount(): Int = sizes.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        if (index !in sizes.indices) throw IllegalArgumentException("Invalid page index")
        return PdfRenderer.Page::class.java.getDeclaredConstructor(PdfRenderer::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance(owner, index)
    }


    @Implementation
    protected fun close() {}
}

@Implements(PdfRenderer.Page::class)
class PdfRendererPageStandIn {
    private var size = 0 to 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<PdfRendererStandIn>(renderer).sizes[index]
    }

    @Implementation
    protected fun getWidth(): Int = size.first

    @Implementation
    protected fun getHeight(): Int = size.second

    @Implementation
    protected fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {}

    @Implementation
    protected fun close() {}
}
