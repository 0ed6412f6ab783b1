/*
 * Builds invoice and payment-receipt PDFs from Gson order JSON, and shows a Compose card that
 * either previews the invoice in the app or saves it to a file the user picks. Preview builds the
 * PDF bytes on the Default dispatcher, renders them to page bitmaps on IO, and stores them in
 * previewState; a non-empty list is what opens the preview dialog. Saving goes through the system
 * create-document picker and then writes the same bytes to the returned Uri. Both paths share
 * busyState and errorState: the UI sets busy and clears the error before launching, and each
 * suspend helper resets busy once its work ends. All field reads go through the invoiceText,
 * invoiceDouble and invoiceInt helpers, which return an empty string or zero instead of throwing
 * on missing or unconvertible values.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val InvoiceBlue = Color(0xFF1F66E5)
private val InvoiceNavy = Color(0xFF172B4D)
/**
 * Internal rather than private, so other files in the module can use this color.
 */
internal val InvoiceMuted = Color(0xFF667085)

@Composable
fun InvoiceActionsCard(order: JsonObject) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Kept as a MutableState object, not only as a delegated var, so the suspend helpers can take
    // it as a parameter and clear it when they finish.
    val busyState = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(false) }
    var isBusy by busyState
    val errorState = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf("") }
    val previewState = androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<List<android.graphics.Bitmap>>(emptyList()) }
    var previews by previewState
    // A blank order_number gives the file name "GKS-Invoice-Order.pdf"; order_number "1042" gives
    // "GKS-Invoice-1042.pdf".
    val orderReference = invoiceText(order, "order_number").ifBlank { "Order" }
    val suggestedName = "GKS-Invoice-$orderReference.pdf"

    // The picker returns a null Uri when the user cancels, and then nothing changes. Busy is set
    // only after a Uri arrives, so the buttons stay enabled while the picker is open.
    val saverLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        if (uri != null) {
            isBusy = true
            errorState.value = ""
            // The scope comes from rememberCoroutineScope, so the job is cancelled if this
            // composable leaves the composition.
            scope.launch { saveInvoicePdf(order, context, uri, errorState, busyState) }
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.size(44.dp)
                        .background(InvoiceBlue.copy(alpha = 0.11f), RoundedCornerShape(13.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.ReceiptLong, null, tint = InvoiceBlue)
                }
                Spacer(Modifier.size(11.dp))
                Column(Modifier.weight(1f)) {
                    Text("Order Invoice", color = InvoiceNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    Text("View inside the app or save as PDF", color = InvoiceMuted, fontSize = 12.sp)
                }
                // The spinner stands for whichever job is running, preview or save, because both
                // share busyState.
                if (isBusy) {
                    CircularProgressIndicator(
                        Modifier.size(22.dp),
                        strokeWidth = 2.dp,
                        color = InvoiceBlue
                    )
                }
            }

            // An error shows only while the text is non-blank. Each action clears it before it
            // starts, so a stale message disappears on the next attempt.
            errorState.value.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(9.dp))
                Text(it, color = Color(0xFFB42318), fontSize = 12.sp)
            }

            Spacer(Modifier.height(13.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // This button and the download button are both disabled while busy, which stops a
                // second preview or save from starting from this card.
                OutlinedButton(
                    onClick = {
                        isBusy = true
                        errorState.value = ""
                        // A non-empty list of pages is what opens the preview dialog below.
                        scope.launch { loadInvoicePreview(order, context, previewState, errorState, busyState) }
                    },
                    enabled = !isBusy,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    content = InvoicePdfSlots.viewInvoiceButtonContent
                )
                Button(
                    onClick = { saverLauncher.launch(suggestedName) },
                    enabled = !isBusy,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = InvoiceBlue),
                    content = InvoicePdfSlots.downloadPdfButtonContent
                )
            }
        }
    }

    // Dismissing the dialog or pressing Close empties the list. That removes the dialog and drops
    // the bitmaps from state.
    if (previews.isNotEmpty()) {
        Dialog(onDismissRequest = { previews = emptyList() }) {
            Card(
                modifier = Modifier.fillMaxSize().padding(vertical = 18.dp),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F4F9))
            ) {
                Column(Modifier.fillMaxSize()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().background(InvoiceNavy)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text("Invoice Preview", color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Text(
                                "Order #${invoiceText(order, "order_number")}",
                                color = Color.White.copy(alpha = 0.72f),
                                fontSize = 11.sp
                            )
                        }
                        // Saving from the preview uses the same launcher and suggested file name
                        // as the card's download button.
                        IconButton(onClick = { saverLauncher.launch(suggestedName) }, content = InvoicePdfSlots.downloadIcon)
                        TextButton(onClick = { previews = emptyList() }, content = InvoicePdfSlots.closeText)
                    }

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The list is read once into a local, so the count, the key provider and
                        // the content provider all see the same pages. The key is simply each
                        // page's index.
                        val pages = previews
                        items(
                            pages.size,
                            key = InvoiceItemsIndexedKey({ index, _ -> index }, pages),
                            contentType = InvoicePageContentType(pages)
                        ) { InvoiceItemsIndexedContent(pages)(this, it) }
                    }
                }
            }
        }
    }
}

/**
 * Branding comes from the nested "invoice" object. When that object is absent, an empty object is
 * used so that every fallback below applies. The sections are written through InvoiceWriter in a
 * fixed order, and the bytes come from finish().
 */
fun createInvoicePdf(order: com.google.gson.JsonObject): ByteArray {
    val invoice = order.getAsJsonObject("invoice") ?: com.google.gson.JsonObject()
    val writer = InvoiceWriter()
    writer.header(
        invoiceText(invoice, "business_name").ifBlank { "Example Print Studio" },
        invoiceText(invoice, "tagline").ifBlank { "Digital Color Solutions" },
        invoiceText(invoice, "address"),
        invoiceText(invoice, "phone"),
        invoiceText(invoice, "website")
    )
    writer.title("INVOICE")

    // With invoice_number blank and order_number "1042", the invoice number becomes "GKS-1042".
    writer.twoColumn(
        "Invoice No.",
        invoiceText(invoice, "invoice_number").ifBlank {
            "GKS-${invoiceText(order, "order_number")}"
        },
        "Date",
        invoiceText(order, "created_at")
    )
    // Only underscores are replaced and only the first character is title-cased, so "in_progress"
    // becomes "In progress".
    val status = invoiceText(order, "status").replace('_', ' ').replaceFirstChar { it.titlecase() }
    writer.twoColumn("Order No.", "#${invoiceText(order, "order_number")}", "Status", status)
    writer.space(13f)

    writer.section("BILL TO")
    writer.text(invoiceText(order, "customer_name"), true)
    // Email and address are added only when they are non-blank, but the phone line is always
    // written, even when it is empty.
    if (invoiceText(order, "email").isNotBlank()) writer.text(invoiceText(order, "email"))
    writer.text(invoiceText(order, "phone"))
    if (invoiceText(order, "address").isNotBlank()) writer.wrapped(invoiceText(order, "address"))

    writer.space(14f)
    writer.itemHeader()
    val items = order.getAsJsonArray("items")
    // With no items array or an empty one, a single synthetic line is written with quantity 1, and
    // both its unit price and its line total equal subtotal.
    if (items == null || items.size() == 0) {
        writer.item(
            "Order service",
            1,
            invoiceDouble(order, "subtotal"),
            invoiceDouble(order, "subtotal")
        )
    } else {
        items.forEach { element ->
            val item = element.asJsonObject
            writer.item(
                invoiceText(item, "name").ifBlank { "Service" },
                invoiceInt(item, "quantity").coerceAtLeast(1),
                invoiceDouble(item, "unit_price"),
                invoiceDouble(item, "line_total")
            )
        }
    }

    writer.space(10f)
    writer.moneyRow("Subtotal", invoiceDouble(order, "subtotal"))
    // These optional rows appear only when the value is strictly positive. Discount and wallet are
    // passed as negatives, so a discount of 50 becomes -50.0.
    if (invoiceDouble(order, "delivery_charge") > 0) {
        writer.moneyRow("Delivery", invoiceDouble(order, "delivery_charge"))
    }
    if (invoiceDouble(order, "discount") > 0) {
        writer.moneyRow("Discount", -invoiceDouble(order, "discount"))
    }
    if (invoiceDouble(order, "wallet_used") > 0) {
        writer.moneyRow("Wallet used", -invoiceDouble(order, "wallet_used"))
    }
    // Total, paid and balance are always printed. They come straight from the order and are not
    // derived from the rows above.
    writer.moneyRow("Order total", invoiceDouble(order, "total"), true)
    writer.moneyRow("Paid", invoiceDouble(order, "amount_paid"))
    writer.moneyRow("Balance due", invoiceDouble(order, "balance_due"), true)

    writer.space(16f)
    writer.section("PAYMENT & FULFILMENT")
    // Any fulfillment value other than "home_delivery", including an empty or missing one, is
    // shown as "Store Pickup".
    writer.twoColumn(
        "Payment",
        invoiceText(order, "payment_status").replace('_', ' ').replaceFirstChar { it.titlecase() },
        "Fulfilment",
        if (invoiceText(order, "fulfillment") == "home_delivery") "Home Delivery" else "Store Pickup"
    )

    writer.space(18f)
    writer.wrapped(
        "Thank you for choosing Example Print Studio. This invoice was generated securely inside the official Android app.",
        true
    )
    return writer.finish()
}

/**
 * The receipt uses fixed header text and always shows status "Paid". A blank customer name falls
 * back to "Customer" and a blank reference number to a fixed phrase.
 */
fun createPaymentReceiptPdf(entry: com.google.gson.JsonObject): ByteArray {
    val writer = InvoiceWriter()
    writer.header(
        "Example Print Studio",
        "Official Payment Receipt",
        "12 Example Street, Sample City - 000000",
        "9000000000",
        "printstudio.example"
    )
    writer.title("PAYMENT RECEIPT")
    writer.twoColumn(
        "Receipt",
        "#${invoiceText(entry, "document_id")}",
        "Date",
        invoiceText(entry, "created_at")
    )
    writer.twoColumn("Order", "#${invoiceText(entry, "order_number")}", "Status", "Paid")
    writer.space(16f)
    writer.section("RECEIVED FROM")
    writer.text(invoiceText(entry, "customer_name").ifBlank { "Customer" }, true)
    writer.space(14f)
    writer.section("PAYMENT DETAILS")
    // The payment type is formatted the same way as the order status, so "bank_transfer" becomes
    // "Bank transfer".
    writer.twoColumn(
        "Payment mode",
        invoiceText(entry, "payment_type").replace('_', ' ').replaceFirstChar { it.titlecase() },
        "Reference",
        invoiceText(entry, "reference_number").ifBlank { "Recorded securely" }
    )
    writer.space(12f)
    writer.moneyRow("Amount received", invoiceDouble(entry, "amount"), true)
    writer.space(24f)
    writer.wrapped(
        "This computer-generated receipt confirms that the payment shown above was received for the stated order.",
        true
    )
    return writer.finish()
}

// Renders every page of the PDF into a 720px-wide white bitmap for in-app preview.
fun renderInvoicePages(cacheDir: java.io.File, bytes: ByteArray): List<Bitmap> {
    // The file always has the same name in the cache directory, so each call overwrites the
    // previous preview file.
    val file = java.io.File(cacheDir, "gks-invoice-preview.pdf")
    file.outputStream().use { it.write(bytes) }
    val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    PdfRenderer(descriptor).use { renderer ->
        return (0 until renderer.pageCount).map { index ->
            renderer.openPage(index).use { page ->
                val width = 720
                // The height keeps the page's aspect ratio. A 595×842-point page gives 720 / 595 ×
                // 842 ≈ 1018.9, truncated to 1018 px.
                val height = (width.toFloat() / page.width * page.height).toInt()
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                    // A new ARGB_8888 bitmap starts fully transparent. Filling it with white first
                    // makes areas the page leaves unpainted show as white.
                    eraseColor(AndroidColor.WHITE)
                    page.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }
        }
    }
}

/**
 * A missing key, a JSON null, or a value that Gson cannot turn into a string yields "". A number
 * yields its string form.
 */
private fun invoiceText(obj: com.google.gson.JsonObject, key: String): String =
    runCatching { obj.get(key)?.asString.orEmpty() }.getOrDefault("")

/**
 * A numeric string such as "12.5" converts to 12.5, while an unparseable value like "abc" throws
 * inside runCatching and yields 0.0.
 */
private fun invoiceDouble(obj: com.google.gson.JsonObject, key: String): Double =
    runCatching { obj.get(key)?.asDouble ?: 0.0 }.getOrDefault(0.0)

/**
 * Any conversion failure yields 0, which createInvoicePdf then raises to a quantity of 1.
 */
private fun invoiceInt(obj: com.google.gson.JsonObject, key: String): Int =
    runCatching { obj.get(key)?.asInt ?: 0 }.getOrDefault(0)

/**
 * Whole values drop the decimals, so 250.0 becomes "250" and -50.0 becomes "-50". Other values get
 * two decimals, so 12.5 becomes "12.50". Locale.US keeps the decimal separator a dot.
 */
internal fun invoiceMoney(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(Locale.US, value)

/**
 * Building the PDF runs on Default because it is CPU work, and rendering runs on IO because it
 * writes the cache file. Any throwable from either step goes to errorState, with a fixed message
 * when it has none. On success the pages replace the preview state, which opens the dialog.
 */
private suspend fun loadInvoicePreview(
    order: JsonObject,
    context: Context,
    previewPages: MutableState<List<Bitmap>>,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
) {
    runCatching {
        val pdfBytes = withContext(Dispatchers.Default) {
            createInvoicePdf(order)
        }
        withContext(Dispatchers.IO) {
            renderInvoicePages(context.cacheDir, pdfBytes)
        }
    }.onSuccess { pages ->
        previewPages.value = pages
    }.onFailure { error ->
        errorState.value = error.message ?: "Invoice preview could not be opened."
    }
    // This line sits outside runCatching, so busy is cleared after both success and failure.
    loadingState.value = false
}

/**
 * When the content resolver returns no stream, error() throws an IllegalStateException.
 * runCatching catches it, and its message is shown in the card.
 */
private suspend fun saveInvoicePdf(
    order: JsonObject,
    context: Context,
    destination: Uri,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
) {
    runCatching {
        val pdfBytes = withContext(Dispatchers.Default) {
            createInvoicePdf(order)
        }
        withContext(Dispatchers.IO) {
            context.contentResolver.openOutputStream(destination)?.use { output ->
                output.write(pdfBytes)
            } ?: error("The selected file could not be opened.")
        }
    }.onSuccess {
        // The toast is shown only after the bytes have been written and the stream has been closed
        // by use.
        Toast.makeText(context, "Invoice PDF saved.", Toast.LENGTH_LONG).show()
    }.onFailure { error ->
        errorState.value = error.message ?: "Invoice PDF could not be saved."
    }
    // As with preview, busy is cleared whatever the outcome, which re-enables the card's buttons.
    loadingState.value = false
}
