/*
 * Delegates to renderInvoicePages, passing the context's cache directory along with the raw bytes.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap

internal fun renderPdfPages(context: Context, bytes: ByteArray): List<Bitmap> =
    renderInvoicePages(context.cacheDir, bytes)
