package com.braratix.app

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Files that inspectPrintoutUri returns null for are dropped, so the result may be shorter.
 */
internal fun inspectSelectedPrintoutUris(selectedUris: List<Uri>, context: Context): List<PrintoutFile> {
    return selectedUris.mapNotNull { uri ->
        // Keep read access to the picked file; a failure here is ignored.
        runCatching {
            context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        inspectPrintoutUri(context, uri)
    }
}
