/*
 * Builds a printing order: picked PDFs and images are read into PrintoutFile values with a
 * preview, each file's print settings are edited on its card, and a price quote is fetched again
 * whenever the file list changes. Every settings edit replaces the matching file by id in a new
 * list, and that new list restarts the quote effect, which sends the settings in list order and
 * reads per-file prices back by the same index. Contact and fulfilment details feed
 * submitPrintoutOrder, while Razorpay callbacks registered for the screen's lifetime verify or
 * report the payment against the pending order number. Once an order number is set, a confirmation
 * replaces the form.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val PrintoutBlue = Color(0xFF1F66E5)
private val PrintoutInk = Color(0xFF17243A)
private val PrintoutMuted = Color(0xFF667085)
private val PrintoutRed = Color(0xFFB42318)

/**
 * Reads one picked document: its name and type, a PDF's page count and first page, or an image;
 * a PDF that asks for a password is kept and flagged. Null when the file cannot be read.
 */
internal fun inspectPrintoutUri(context: Context, uri: Uri): PrintoutFile? = runCatching {
    // Supplies the display name and reported MIME type used below.
    val picked = productDesignFile(context, uri)
    // Only the first four bytes are read, so a PDF is recognised by its "%PDF" header even when
    // the reported MIME type differs; a file shorter than four bytes fails the match and goes to
    // the image branch.
    val head = context.contentResolver.openInputStream(uri)!!.use { it.readNBytes(4) }
    if (picked.mimeType == "application/pdf" || head.decodeToString() == "%PDF") {
        // PdfRenderer takes ownership of this descriptor and closes it when the renderer is closed
        // by use.
        val descriptor = context.contentResolver.openFileDescriptor(uri, "r")!!
        try {
            // The first page is drawn 240 pixels wide, keeping its aspect ratio in integer
            // arithmetic: a 595 by 842 page gives 240 * 842 / 595 = 339 pixels high.
            PdfRenderer(descriptor).use { renderer ->
                val preview = renderer.openPage(0).use { page ->
                    Bitmap.createBitmap(240, 240 * page.height / page.width, Bitmap.Config.ARGB_8888).apply {
                        // Filled with white first so that areas the page leaves unpainted show as
                        // paper rather than as transparent pixels.
                        eraseColor(AndroidColor.WHITE)
                        page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    }
                }
                PrintoutFile(uri = uri, name = picked.name, mimeType = "application/pdf", previewBitmap = preview, pages = renderer.pageCount)
            }
        } catch (protected: SecurityException) {
            // PdfRenderer throws SecurityException for a password-protected document; the file is
            // still kept, without a preview or page count, and its card asks for the password.
            PrintoutFile(uri = uri, name = picked.name, mimeType = "application/pdf", pageCountKnown = false, pdfProtected = true)
        }
    } else {
        // inSampleSize 4 decodes a quarter of the width and height, so a 4000 by 3000 photo
        // becomes a 1000 by 750 preview.
        val options = BitmapFactory.Options().apply { inSampleSize = 4 }
        // A second stream is opened because the header read used and closed the first. A null
        // decode fails the !!, and like any exception in this block it makes the whole result null
        // through runCatching.
        val preview = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }!!
        PrintoutFile(uri = uri, name = picked.name, mimeType = picked.mimeType.takeIf { it.startsWith("image/") } ?: "image/*", previewBitmap = preview)
    }
}.getOrNull()

/** The settings of each file as printout_quote reads them, in the order of the files. */
private fun printoutQuoteFiles(files: List<PrintoutFile>) = JsonArray().apply {
    // One object per file in list order; the screen reads the quote's "files" array back by the
    // same index.
    files.forEach { file ->
        add(JsonObject().apply {
            addProperty("name", file.name)
            addProperty("pages", file.pages)
            addProperty("range_mode", file.rangeMode)
            addProperty("page_range", file.pageRange)
            addProperty("copies", file.copies)
            addProperty("color_mode", file.colorMode)
            addProperty("side", file.side)
            addProperty("paper_type", file.paperType)
            addProperty("pages_per_sheet", file.pagesPerSheet)
        })
    }
}

/** Printouts: documents, their print settings, the quote, contact and fulfilment, order and payment. */
@Composable
fun PrintoutScreen(user: JsonObject?, onBack: () -> Unit) {
    // System back leaves the screen the same way as the header's back button.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The list is replaced, never mutated, so each change is a new value that restarts the quote
    // effect.
    val files = remember { mutableStateOf(emptyList<PrintoutFile>()) }
    val quote = remember { mutableStateOf<JsonObject?>(null) }
    val quoteTotal = remember { mutableStateOf<Double?>(null) }
    val quoteError = remember { mutableStateOf<String?>(null) }
    // Prefilled from the signed-in user once; remember has no key, so later changes to user are
    // not picked up.
    val customerName = remember { mutableStateOf(user?.let { pString(it, "name") }.orEmpty()) }
    val customerEmail = remember { mutableStateOf(user?.let { pString(it, "email") }.orEmpty()) }
    val customerPhone = remember { mutableStateOf(user?.let { pString(it, "phone") }.orEmpty()) }
    val fulfillment = remember { mutableStateOf("pickup") }
    val deliveryPincode = remember { mutableStateOf("") }
    val deliveryAddress = remember { mutableStateOf("") }
    val orderNotes = remember { mutableStateOf("") }
    val useWallet = remember { mutableStateOf(false) }
    val orderSubmitting = remember { mutableStateOf(false) }
    val checkoutError = remember { mutableStateOf<String?>(null) }
    // Passed to submitPrintoutOrder and to both payment callbacks, so they all work on the same
    // order number.
    val pendingOrderNumber = remember { mutableStateOf("") }
    val completedOrderNumber = remember { mutableStateOf<String?>(null) }
    val completedOrderTotal = remember { mutableStateOf(0.0) }
    // A non-empty list opens the preview dialog at the end of the screen; emptying it closes the
    // dialog.
    val pagePreview = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    // The difference between picked and read files is reported: picking 3 and reading 2 shows "1
    // file(s) could not be read". A pick with every file read clears the error, and new files are
    // appended after the existing ones.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        val read = inspectSelectedPrintoutUris(uris, context)
        checkoutError.value = if (read.size < uris.size) "${uris.size - read.size} file(s) could not be read and were skipped." else null
        files.value = files.value + read
    }

    // Keyed on Unit, so the payment callbacks are set once when the screen enters composition; the
    // block's last expression is the dispose result handed back to DisposableEffect.
    DisposableEffect(Unit) {
        // Payment success is verified in the screen's coroutine scope with the pending order
        // number and the states that record the completed order.
        RazorpayPaymentBridge.onSuccess = { orderId, paymentId, signature ->
            scope.launch {
                verifyPrintoutPayment(orderId, paymentId, signature, pendingOrderNumber, checkoutError, orderSubmitting, completedOrderNumber, completedOrderTotal, quoteTotal)
            }
        }
        // A payment error is shown at once and reported against the pending order in a separate
        // coroutine.
        RazorpayPaymentBridge.onError = { message ->
            checkoutError.value = message
            scope.launch { reportPrintoutPaymentFailure(message, pendingOrderNumber) }
        }
        RazorpayBridgeDisposer()
    }
    // Restarts on each new files list, cancelling a quote request still running for the previous
    // list.
    LaunchedEffect(files.value) {
        // Clearing first disables the order button, which needs quoteTotal, and hides per-file
        // prices until the new quote arrives, so an order is never placed against an earlier
        // total.
        quote.value = null
        quoteTotal.value = null
        quoteError.value = null
        // With no files there is nothing to quote and every quote value stays null.
        if (files.value.isEmpty()) return@LaunchedEffect
        // Success keeps the whole response for the per-file prices and reads its "total"
        // separately.
        when (val result = GksApi.printoutQuote(printoutQuoteFiles(files.value))) {
            is ApiResult.Success -> { quote.value = result.data; quoteTotal.value = pDouble(result.data, "total") }
            is ApiResult.Error -> quoteError.value = result.message
        }
    }

    // Edits match by id against the current list, so a change lands on the latest version of the
    // file even after other files were edited or removed; the mapped copy is a new list, which
    // triggers a new quote.
    fun update(file: PrintoutFile, change: (PrintoutFile) -> PrintoutFile) {
        files.value = files.value.map { if (it.id == file.id) change(it) else it }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F8FC)),
        contentPadding = PaddingValues(bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            ScreenHeader(PrintoutBlue) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, gksText("Back", "पीछे"), tint = Color.White) }
                Text(gksText("Printouts", "प्रिंटआउट"), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            }
        }
        // After an order completes, only the header and this confirmation are drawn, because
        // return@LazyColumn skips the remaining items.
        completedOrderNumber.value?.let { number ->
            item {
                ScreenCard {
                    Text(gksText("Order placed", "ऑर्डर हो गया"), color = PrintoutInk, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(number, color = PrintoutBlue, fontWeight = FontWeight.Bold)
                    Text("₹" + invoiceMoney(completedOrderTotal.value), color = PrintoutInk)
                    Button(onClick = onBack) { Text(gksText("Back to Home", "होम पर वापस")) }
                }
            }
            return@LazyColumn
        }
        item {
            ScreenCard {
                Text(gksText("PDFs and photos to print", "प्रिंट के लिए PDF और फ़ोटो"), color = PrintoutInk, fontWeight = FontWeight.Bold)
                Button(
                    onClick = { picker.launch(arrayOf("application/pdf", "image/*")) },
                    colors = ButtonDefaults.buttonColors(containerColor = PrintoutBlue)
                ) { Text(gksText("Choose documents", "दस्तावेज़ चुनें")) }
            }
        }
        // Keyed by file id so each card keeps its identity when earlier files are removed; index
        // is the position used to find this file's price in the quote.
        files.value.forEachIndexed { index, file ->
            item(key = file.id) {
                ScreenCard {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Protected PDFs have no preview bitmap, so their cards show no image.
                        file.previewBitmap?.let { Image(it.asImageBitmap(), file.name, Modifier.size(56.dp)); Spacer(Modifier.width(10.dp)) }
                        Column(Modifier.weight(1f)) {
                            Text(file.name, color = PrintoutInk, fontWeight = FontWeight.Bold)
                            // The price is taken from the quote's "files" array at this file's
                            // index; while the quote is null nothing is appended.
                            Text(
                                when {
                                    file.pdfProtected -> gksText("Password-protected PDF", "पासवर्ड वाली PDF")
                                    else -> "${file.pages} " + gksText("pages", "पेज")
                                } + (quote.value?.getAsJsonArray("files")?.get(index)?.asJsonObject?.let { " · ₹" + invoiceMoney(pDouble(it, "price")) }.orEmpty()),
                                color = PrintoutMuted, fontSize = 12.sp
                            )
                        }
                        TextButton(onClick = {
                            scope.launch {
                                // Images reuse the downsampled bitmap already held; a PDF is read
                                // fully on the IO dispatcher and its pages are rendered by
                                // renderPdfPages. A failure shows its message as a checkout error
                                // and leaves the list empty, so no dialog opens.
                                pagePreview.value = if (file.mimeType != "application/pdf") listOfNotNull(file.previewBitmap) else runCatching {
                                    withContext(Dispatchers.IO) {
                                        renderPdfPages(context, context.contentResolver.openInputStream(file.uri)!!.use { it.readBytes() })
                                    }
                                }.getOrElse { checkoutError.value = it.message ?: "The preview could not be opened."; emptyList() }
                            }
                        }) { Text(gksText("Preview", "देखें")) }
                        // List minus removes the first element equal to this file, and the new
                        // list triggers a fresh quote.
                        TextButton(onClick = { files.value = files.value - file }) { Text(gksText("Remove", "हटाएँ")) }
                    }
                    // Only a password-protected PDF asks for its password.
                    if (file.pdfProtected) ProductField(gksText("PDF password", "PDF पासवर्ड"), file.pdfPassword) { value -> update(file) { it.copy(pdfPassword = value) } }
                    ProductChoices(gksText("Pages", "पेज"), listOf("all", "custom"), file.rangeMode) { value -> update(file) { it.copy(rangeMode = value) } }
                    // The range field appears only in "custom" mode, and its text is sent in the
                    // quote request as typed.
                    if (file.rangeMode == "custom") ProductField(gksText("Page range (e.g. 1-3,5)", "पेज रेंज (जैसे 1-3,5)"), file.pageRange) { value -> update(file) { it.copy(pageRange = value) } }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(gksText("Copies", "कॉपी"), color = PrintoutInk, modifier = Modifier.weight(1f))
                        // Decrementing stops at 1, so a file always keeps at least one copy.
                        OutlinedButton(onClick = { update(file) { it.copy(copies = (it.copies - 1).coerceAtLeast(1)) } }) { Text("−") }
                        Text("  ${file.copies}  ", color = PrintoutInk, fontWeight = FontWeight.Bold)
                        OutlinedButton(onClick = { update(file) { it.copy(copies = it.copies + 1) } }) { Text("+") }
                    }
                    ProductChoices(gksText("Colour", "रंग"), listOf("bw", "color"), file.colorMode) { value -> update(file) { it.copy(colorMode = value) } }
                    ProductChoices(gksText("Sides", "साइड"), listOf("single", "double"), file.side) { value -> update(file) { it.copy(side = value) } }
                    ProductChoices(gksText("Paper", "कागज़"), listOf("normal70", "bond90", "glossy"), file.paperType) { value -> update(file) { it.copy(paperType = value) } }
                    // The choice control works with strings, so pages per sheet goes through
                    // toString and back through toInt; the only options are "1", "2" and "4".
                    ProductChoices(gksText("Pages per sheet", "प्रति शीट पेज"), listOf("1", "2", "4"), file.pagesPerSheet.toString()) { value ->
                        update(file) { it.copy(pagesPerSheet = value.toInt()) }
                    }
                }
            }
        }
        // Contact, fulfilment and wallet fields appear only once at least one file is picked.
        if (files.value.isNotEmpty()) item {
            ScreenCard {
                quoteError.value?.let { Text(it, color = PrintoutRed) }
                quoteTotal.value?.let { Text(gksText("Total", "कुल") + ": ₹" + invoiceMoney(it), color = PrintoutInk, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                ProductField(gksText("Name", "नाम"), customerName.value) { customerName.value = it }
                ProductField(gksText("Email", "ईमेल"), customerEmail.value) { customerEmail.value = it }
                ProductField(gksText("Phone", "फ़ोन"), customerPhone.value) { customerPhone.value = it }
                ProductChoices(gksText("Fulfilment", "डिलीवरी"), listOf("pickup", "delivery"), fulfillment.value) { fulfillment.value = it }
                // Pincode and address appear only for delivery; their values are kept when
                // switching back to pickup.
                if (fulfillment.value == "delivery") {
                    ProductField(gksText("Delivery pincode", "डिलीवरी पिनकोड"), deliveryPincode.value) { deliveryPincode.value = it }
                    ProductField(gksText("Delivery address", "डिलीवरी पता"), deliveryAddress.value) { deliveryAddress.value = it }
                }
                ProductField(gksText("Notes", "नोट्स"), orderNotes.value) { orderNotes.value = it }
                ProductSwitch(gksText("Use wallet balance", "वॉलेट बैलेंस इस्तेमाल करें"), useWallet)
            }
        }
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                checkoutError.value?.let { Text(it, color = PrintoutRed) }
                // Shown only when there are files, and enabled only while no order is submitting
                // and a quote total exists.
                if (files.value.isNotEmpty()) Button(
                    onClick = {
                        scope.launch {
                            submitPrintoutOrder(
                                context, orderSubmitting, checkoutError, pendingOrderNumber, files, customerName, customerEmail, customerPhone,
                                fulfillment, deliveryPincode, deliveryAddress, orderNotes, useWallet, quoteTotal, completedOrderTotal, completedOrderNumber
                            )
                        }
                    },
                    enabled = !orderSubmitting.value && quoteTotal.value != null,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = PrintoutBlue)
                ) { Text(gksText("Place order and pay", "ऑर्डर करें और भुगतान करें")) }
            }
        }
    }

    // The dialog is drawn outside the LazyColumn; with usePlatformDefaultWidth false it spans the
    // window apart from its 16 dp padding.
    if (pagePreview.value.isNotEmpty()) {
        // Read once so that the item count and the key, content-type and content providers all
        // work on the same list.
        val pages = pagePreview.value
        AlertDialog(
            onDismissRequest = { pagePreview.value = emptyList() },
            properties = DialogProperties(usePlatformDefaultWidth = false),
            modifier = Modifier.padding(16.dp),
            confirmButton = { TextButton(onClick = { pagePreview.value = emptyList() }) { Text(gksText("Close", "बंद करें")) } },
            text = {
                LazyColumn {
                    // One item for each rendered page bitmap.
                    items(
                        pages.size,
                        key = PageItemKey({ System.identityHashCode(it) }, pages),
                        contentType = PageItemContentType(PageItemDefaultContentType, pages),
                        itemContent = PageItemContent(pages)
                    )
                }
            }
        )
    }
}
