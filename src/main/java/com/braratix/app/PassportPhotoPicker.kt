/*
 * Loads a picked passport photo and writes the outcome into Compose state that the caller shares.
 * A failed load or an image under 300 × 350 only sets checkoutError. An accepted image replaces
 * the original bitmap and file and resets every edit control. imageLoading is set false on every
 * path once loading ends.
 */
package com.braratix.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PassportPhotoPicker(
    private val context: Context,
    private val uri: Uri,
    private val checkoutError: MutableState<String?>,
    private val originalBitmap: MutableState<Bitmap?>,
    private val originalFile: MutableState<ProductDesignFile?>,
    private val foregroundBitmap: MutableState<Bitmap?>,
    private val zoom: MutableState<Float>,
    private val positionX: MutableState<Float>,
    private val positionY: MutableState<Float>,
    private val brightness: MutableState<Float>,
    private val contrast: MutableState<Float>,
    private val rotation: MutableState<Float>,
    private val segmentationKey: MutableIntState,
    private val imageLoading: MutableState<Boolean>
) {
    suspend fun execute() {
        // The file read runs on Dispatchers.IO, and the state writes below happen back on the
        // caller's dispatcher.
        val loaded = withContext(Dispatchers.IO) {
            LoadPassportPhotoTask(context, uri).load()
        }
        when {
            loaded == null -> checkoutError.value = "The photo could not be opened. Try another JPG or PNG image."
            // The image is rejected if either side is short: a 400 × 300 image fails on height
            // even though its width passes.
            loaded.first.width < 300 || loaded.first.height < 350 -> checkoutError.value = "The photo must be at least 300 × 350 pixels."
            else -> {
                originalBitmap.value = loaded.first
                originalFile.value = loaded.second
                foregroundBitmap.value = null
                zoom.value = 1f
                positionX.value = 0f
                positionY.value = 0f
                brightness.value = 100f
                contrast.value = 100f
                rotation.value = 0f
                // Bumping the key tells anything keyed on it that a new image arrived; for
                // example, 3 becomes 4.
                segmentationKey.intValue = segmentationKey.intValue + 1
            }
        }
        imageLoading.value = false
    }
}
