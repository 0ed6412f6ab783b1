/*
 * Shows the user's downloadable documents, loaded from GksApi.downloads(), as a list of cards with
 * Preview and Save actions. Screen state lives in remembered MutableState holders, and
 * handleDownloadEntry takes those holders whole so it can change busy, error, save and preview
 * state from outside the composable. An entry's bytes come from bytesFor, which either fetches
 * them from the API or builds a PDF locally. They are then either rendered into the preview
 * dialog, or stored as pendingSave while the system create-document picker opens, and the picker's
 * callback writes them. Bumping reloadCount restarts the loading effect.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Refresh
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.google.gson.JsonObject
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Palette used by the screen, its cards and the preview dialog; DownloadEntryCard picks one of the
 * blue, green, purple or orange tints per entry kind.
 */
private val DownloadNavy = Color(0xFF172B4D)
private val DownloadBlue = Color(0xFF1F66E5)
private val DownloadGreen = Color(0xFF079455)
private val DownloadPurple = Color(0xFF7F56D9)
private val DownloadOrange = Color(0xFFF28C28)
private val DownloadInk = Color(0xFF17243A)
private val DownloadMuted = Color(0xFF667085)
private val DownloadPage = Color(0xFFF6F8FC)

@Composable
fun DownloadCentreScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This scope belongs to the composition, so coroutines launched in it, such as the save
    // started by the picker callback, are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Holders kept as MutableState objects rather than only delegated are the ones passed to
    // handleDownloadEntry or read by the launcher callback, so those writers and this UI share one
    // state.
    var entries by remember { mutableStateOf<List<JsonObject>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    // handleDownloadEntry writes the entry's id here before it starts work and resets it once the
    // work ends, so it names an entry only while that entry's bytes are being handled.
    val busyIdState = remember { mutableStateOf<String?>("") }
    val busyId by busyIdState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var reloadCount by remember { mutableIntStateOf(0) }
    // Carries the file name and bytes across the picker round trip: it is set just before the
    // picker opens and consumed by the launcher callback when the picker returns.
    val pendingSaveState = remember { mutableStateOf<Pair<String, ByteArray>?>(null) }
    var pendingSave by pendingSaveState
    val pdfPagesState = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var pdfPages by pdfPagesState
    val imagePreviewState = remember { mutableStateOf<Bitmap?>(null) }
    var imagePreview by imagePreviewState
    val previewTitleState = remember { mutableStateOf<String?>("") }
    val previewTitle by previewTitleState
    // Writes the pending document to the location the user picked.
    val saveLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val pending = pendingSave
        // Cleared even when the user cancels the picker, so bytes from one save request are never
        // written by a later one.
        pendingSave = null
        // Nothing is written unless a location was picked and bytes were waiting.
        if (uri != null && pending != null) scope.launch { saveDownloadLauncher(context, uri, pending, errorState) }
    }

    // Keyed on reloadCount, so each Refresh tap re-runs the load. A failed load leaves the
    // previous entries in place and shows the error card above them.
    LaunchedEffect(reloadCount) {
        loading = true
        error = null
        when (val result = GksApi.downloads()) {
            is ApiResult.Success -> entries = result.data.downloadObjects("downloads")
            is ApiResult.Error -> error = result.message
        }
        loading = false
    }

    Column(Modifier.fillMaxSize().background(DownloadPage)) {
        Row(Modifier.fillMaxWidth().background(DownloadNavy).padding(start = 8.dp, top = 34.dp, end = 12.dp, bottom = 14.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) }
            Column(Modifier.weight(1f)) { Text("Download Centre", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold); Text("Invoices, receipts, proofs and uploads", color = Color(0xFFC9D7F0), fontSize = 11.sp) }
            // Incrementing the counter changes the LaunchedEffect key, which cancels any load
            // still running and starts a new one.
            IconButton(onClick = { reloadCount++ }) { Icon(Icons.Default.Refresh, null, tint = Color.White) }
        }
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
            item { Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFE7F1FA))) { Row(Modifier.padding(15.dp), verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Default.DownloadForOffline, null, tint = DownloadBlue); Spacer(Modifier.width(11.dp)); Text("Files open in safe preview mode. Save asks where to store them.", modifier = Modifier.weight(1f), color = Color(0xFF2C587C), fontSize = 12.sp, lineHeight = 17.sp) } } }
            if (loading) item { LoadingCard("Loading your documents...") }
            error?.let { item { Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFFFE9E7))) { Text(it, Modifier.padding(14.dp), color = Color(0xFFB42318), fontSize = 12.sp) } } }
            // The loading and error cards can both appear. The empty card appears only once
            // loading has finished with no error and no entries.
            if (!loading && error == null && entries.isEmpty()) item { EmptyCard(icon = Icons.Default.FolderOpen, title = "No documents yet", body = "Confirmed order invoices, receipts, uploads and approved previews will appear here automatically.") }
            // EntryItemKey is given a lambda that reads each entry's id through downloadString,
            // which yields an empty string when id is absent.
            items(
                entries.size,
                key = EntryItemKey({ it.downloadString("id") }, entries),
                contentType = EntryItemContentType(EntryItemDefaultContentType, entries),
                itemContent = EntryItemContent(entries, scope, saveLauncher, context, busyIdState, errorState, pendingSaveState, previewTitleState, pdfPagesState, imagePreviewState)
            )
        }
    }

    // The dialog stays open while either preview holder is filled. Both dismissing and Close empty
    // both holders, so the condition turns false.
    if (pdfPages.isNotEmpty() || imagePreview != null) Dialog(onDismissRequest = { pdfPages = emptyList(); imagePreview = null }) {
        Card(Modifier.fillMaxSize().padding(horizontal = 0.dp, vertical = 18.dp), shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F4F9))) {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.fillMaxWidth().background(DownloadNavy).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(previewTitle.orEmpty(), modifier = Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    TextButton(onClick = { pdfPages = emptyList(); imagePreview = null }) { Text("Close", color = Color.White) }
                }
                // If an image and PDF pages were both set, the image wins. let returns the
                // non-null Unit from Box, so the LazyColumn of pages is built only when
                // imagePreview is null.
                imagePreview?.let { Box(Modifier.fillMaxSize().padding(10.dp), contentAlignment = Alignment.Center) { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit) } }
                    ?: LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(10.dp)) { items(pdfPages) { page -> Card(shape = RoundedCornerShape(14.dp)) { Image(page.asImageBitmap(), null, Modifier.fillMaxWidth(), contentScale = ContentScale.FillWidth) } } }
            }
        }
    }
}

@Composable
private fun LoadingCard(text: String) {
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            CircularProgressIndicator(Modifier.size(22.dp), color = DownloadBlue, strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            Text(text, color = DownloadMuted, fontSize = 13.sp)
        }
    }
}

/**
 * Centred placeholder card for an empty list, with the icon drawn in the muted colour.
 */
@Composable
private fun EmptyCard(icon: ImageVector, title: String, body: String) {
    Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.fillMaxWidth().padding(22.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(icon, null, Modifier.size(42.dp), tint = DownloadMuted)
            Spacer(Modifier.height(10.dp))
            Text(title, color = DownloadInk, fontWeight = FontWeight.Bold)
            Text(body, color = DownloadMuted, fontSize = 12.sp, lineHeight = 17.sp)
        }
    }
}

/**
 * Loads one entry's bytes, then previews them (PDF pages or an image) or hands them to the save
 * picker; the screen's entry actions call it with the screen's state holders.
 */
internal fun handleDownloadEntry(
    scope: CoroutineScope,
    busyIdState: MutableState<String?>,
    errorState: MutableState<String?>,
    saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    pendingSaveState: MutableState<Pair<String, ByteArray>?>,
    context: Context,
    previewTitleState: MutableState<String?>,
    pdfPagesState: MutableState<List<Bitmap>>,
    imagePreviewState: MutableState<Bitmap?>,
    entry: JsonObject,
    preview: Boolean,
) {
    // Delegates over the caller's holders, so every assignment below, including those made inside
    // the coroutine, is seen by the screen that owns the state.
    var busyId by busyIdState
    var error by errorState
    var pendingSave by pendingSaveState
    var previewTitle by previewTitleState
    var pdfPages by pdfPagesState
    var imagePreview by imagePreviewState

    // Set before the coroutine starts, so the busy marker is already in place before any
    // suspension.
    busyId = entry.downloadString("id")
    error = null
    scope.launch {
        bytesFor(entry).onSuccess { bytes ->
            val mime = entry.downloadString("mime_type").lowercase(Locale.ROOT)
            // A blank or missing file_name becomes "GKS-Document", which is also the picker's
            // suggested name.
            val name = entry.downloadString("file_name").ifBlank { "GKS-Document" }
            // pendingSave must be assigned before launch, because the launcher callback reads it
            // when the picker returns. Without it, nothing would be written.
            if (!preview) { pendingSave = name to bytes; saveLauncher.launch(name) }
            else if (mime == "application/pdf" || name.endsWith(".pdf", true)) {
                // Rendering runs on the IO dispatcher inside runCatching. On failure, the
                // exception's message, or a fixed text if it has none, replaces the preview. The
                // title is set before the pages so the dialog opens with it.
                runCatching { withContext(Dispatchers.IO) { renderPdfPages(context, bytes) } }
                    .onSuccess { previewTitle = entry.downloadString("title"); pdfPages = it }
                    .onFailure { error = it.message ?: "PDF preview could not be opened." }
            } else if (mime.startsWith("image/")) {
                // Decoding runs on the Default dispatcher, and a null bitmap produces an error
                // message instead of a preview.
                val bmp = withContext(Dispatchers.Default) { decodeDownloadBitmap(bytes) }
                if (bmp != null) { previewTitle = entry.downloadString("title"); imagePreview = bmp }
                else error = "Image preview could not be opened."
            } else { pendingSave = name to bytes; saveLauncher.launch(name) }
        }.onFailure { error = it.message ?: "Document could not be loaded." }
        // Reached after a successful preview or save launch and after a failed bytesFor, resetting
        // the busy marker set above.
        busyId = ""
    }
}

/**
 * Icon and tint follow the entry's kind: invoice is blue, receipt green, proof purple, and any
 * other kind, upload included, orange. While busy, both buttons are disabled and a spinner shows
 * beside the title.
 */
@Composable internal fun DownloadEntryCard(entry: JsonObject, busy: Boolean, onPreview: () -> Unit, onDownload: () -> Unit) {
    val kind = entry.downloadString("kind")
    val (icon, tint) = when (kind) { "invoice" -> Icons.Default.PictureAsPdf to DownloadBlue; "receipt" -> Icons.Default.ReceiptLong to DownloadGreen; "proof" -> Icons.Default.Image to DownloadPurple; else -> Icons.Default.Description to DownloadOrange }
    Card(shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)) { Column(Modifier.fillMaxWidth().padding(15.dp)) {
        // The title is capped at two lines. The subtitle joins order_number and created_at as
        // plain strings, each empty when absent, so a missing number renders as "Order #".
        Row(verticalAlignment = Alignment.CenterVertically) { Box(Modifier.size(48.dp).background(tint.copy(alpha = .11f), RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) { Icon(icon, null, tint = tint) }; Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Text(entry.downloadString("title"), color = DownloadInk, fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 2); Text("Order #${entry.downloadString("order_number")}  •  ${entry.downloadString("created_at")}", color = DownloadMuted, fontSize = 10.sp) }; if (busy) CircularProgressIndicator(Modifier.size(22.dp), color = tint, strokeWidth = 2.dp) }
        Spacer(Modifier.height(12.dp)); Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) { OutlinedButton(onPreview, Modifier.weight(1f), enabled = !busy, shape = RoundedCornerShape(12.dp)) { Icon(Icons.Default.OpenInNew, null); Spacer(Modifier.width(6.dp)); Text("Preview") }; Button(onDownload, Modifier.weight(1f), enabled = !busy, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = tint)) { Icon(Icons.Default.Download, null); Spacer(Modifier.width(6.dp)); Text("Save") } }
    } }
}

/**
 * Resolves an entry's bytes by kind. Uploads and proofs are fetched by document_id, which is 0
 * when missing or unreadable. A receipt PDF is built from the entry itself, and an invoice PDF
 * from the "order" object returned for order_number, both on the Default dispatcher inside
 * runCatching. An API error or an unknown kind becomes a failed Result whose message
 * handleDownloadEntry shows.
 */
private suspend fun bytesFor(entry: JsonObject): Result<ByteArray> = when (entry.downloadString("kind")) {
    "upload" -> GksApi.downloadOrderFile(entry.downloadInt("document_id"))
    "proof" -> GksApi.downloadDesignProof(entry.downloadInt("document_id"))
    "receipt" -> runCatching { withContext(Dispatchers.Default) { createPaymentReceiptPdf(entry) } }
    "invoice" -> when (val result = GksApi.order(entry.downloadString("order_number"))) {
        is ApiResult.Success -> runCatching { withContext(Dispatchers.Default) { createInvoicePdf(result.data.getAsJsonObject("order")) } }
        is ApiResult.Error -> Result.failure(IllegalStateException(result.message))
    }
    else -> Result.failure(IllegalArgumentException("This document type is not supported."))
}

/**
 * Returns "" for a missing key, a JSON null, or a value Gson cannot read as a string, such as an
 * object. A number primitive 42 comes back as "42".
 */
internal fun JsonObject.downloadString(key: String): String = runCatching { get(key)?.takeUnless { it.isJsonNull }?.asString.orEmpty() }.getOrDefault("")
/**
 * A missing, null or unparseable value gives 0. A string primitive "7" parses to 7, while "abc"
 * throws inside runCatching and also gives 0.
 */
private fun JsonObject.downloadInt(key: String): Int = runCatching { get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0 }.getOrDefault(0)
/**
 * A missing key or a non-array value gives an empty list, and non-object elements are dropped, so
 * [{…}, 3, null] yields a single entry.
 */
private fun JsonObject.downloadObjects(key: String): List<JsonObject> = runCatching { getAsJsonArray(key)?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty() }.getOrDefault(emptyList())
