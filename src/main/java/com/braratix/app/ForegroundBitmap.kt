package com.braratix.app

import android.graphics.Bitmap
import com.google.mlkit.vision.segmentation.SegmentationMask

/**
 * Builds the foreground bitmap of a source image from its ML Kit segmentation mask.
 *
 * @receiver segmentation mask returned by ML Kit for the source image.
 * @param source original bitmap the mask was computed for.
 * @return foreground bitmap produced from the source and the mask buffer.
 */
fun SegmentationMask.buildForegroundBitmap(source: Bitmap): Bitmap {
    // The mask buffer is read using the mask's own width and height, not the source bitmap's.
    return createForegroundBitmap(source, buffer, width, height)
}
