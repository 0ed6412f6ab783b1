/*
 * Binds one download entry and the screen's shared state holders into a no-argument callback for
 * handleDownloadEntry, matching DownloadEntryPrimaryAction except that the last argument is false.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class DownloadEntrySecondaryAction(
    private val entry: JsonObject,
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val saveLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val pendingSave: MutableState<Pair<String, ByteArray>?>,
    private val context: Context,
    private val previewTitle: MutableState<String?>,
    private val pdfPages: MutableState<List<Bitmap>>,
    private val imagePreview: MutableState<Bitmap?>,
) : () -> Unit {
    override fun invoke() {
        // This false flag is the only thing that separates this action from the primary one, so
        // both run the same handler.
        handleDownloadEntry(scope, busyId, error, saveLauncher, pendingSave, context, previewTitle, pdfPages, imagePreview, entry, false)
    }
}
