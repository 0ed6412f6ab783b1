/*
 * Binds one download entry and the screen's shared state holders into a no-argument callback;
 * calling it hands all of them to handleDownloadEntry, with true as the last argument.
 */
package com.braratix.app

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing () -> Unit as a class lets one remembered instance be passed wherever a plain
 * callback is expected, with every value fixed when it is built.
 */
internal class DownloadEntryPrimaryAction(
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
        handleDownloadEntry(scope, busyId, error, saveLauncher, pendingSave, context, previewTitle, pdfPages, imagePreview, entry, true)
    }
}
