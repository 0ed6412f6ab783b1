/*
 * Holds one file chosen for printing, with its Uri, name, MIME type, optional preview, page and
 * PDF password details, and per-file print settings that have defaults.
 */
package com.braratix.app

import android.graphics.Bitmap
import android.net.Uri
import java.util.UUID

/**
 * The id defaults to a fresh random UUID on each construction, while copy() keeps the existing id.
 */
data class PrintoutFile(
    val id: String = UUID.randomUUID().toString(),
    val uri: Uri,
    val name: String,
    val mimeType: String,
    val previewBitmap: Bitmap? = null,
    val pages: Int = 1,
    val pageCountKnown: Boolean = true,
    val pdfProtected: Boolean = false,
    val pdfPassword: String = "",
    val rangeMode: String = "all",
    val pageRange: String = "",
    val colorMode: String = "bw",
    val side: String = "single",
    val paperType: String = "normal70",
    val pagesPerSheet: Int = 1,
    val copies: Int = 1
)
