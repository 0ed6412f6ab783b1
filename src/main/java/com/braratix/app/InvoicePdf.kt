package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadInvoicePreview(
    order: JsonObject,
    context: Context,
    previewPages: MutableState<List<Bitmap>>,
    errorState: MutableState<String>,
    loadingState: MutableState<Boolean>,
) {
    runCatching {
        // Building the PDF is CPU work and runs on Default; only the disk step runs on IO.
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
    // Runs after success and failure alike, because runCatching turns any thrown error into
    // onFailure, so loading always ends.
    loadingState.value = false
}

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
            // A null stream from the resolver becomes an error whose message is shown through
            // errorState.
            context.contentResolver.openOutputStream(destination)?.use { output ->
                output.write(pdfBytes)
            } ?: error("The selected file could not be opened.")
        }
    }.onSuccess {
        Toast.makeText(context, "Invoice PDF saved.", Toast.LENGTH_LONG).show()
    }.onFailure { error ->
        errorState.value = error.message ?: "Invoice PDF could not be saved."
    }
    loadingState.value = false
}
