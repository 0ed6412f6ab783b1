/*
 * Stand-in for ML Kit's selfie segmentation (com.google.mlkit:segmentation-selfie), which no
 * registry here serves and whose model cannot run on this host. Only the members the app calls:
 * Segmentation.getClient, Segmenter.process and close, and the mask's buffer, width and height.
 * The mask is computed from the image itself, not by a model: a pixel whose colour is far from the
 * image's average border colour counts as the person (confidence near 1), one close to it as
 * background (near 0). It is compiled with the app (see pom.xml) so the app's code builds against
 * ML Kit's names; InputImage and Task are the real, served vision-common and play-services-tasks.
 */
package com.google.mlkit.vision.segmentation

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.io.Closeable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import kotlin.math.abs

object Segmentation {
    @JvmStatic
    fun getClient(options: SelfieSegmenterOptions): Segmenter = BorderColourSegmenter()
}

interface Segmenter : Closeable {
    fun process(image: InputImage): Task<SegmentationMask>
    override fun close()
}

/** Per-pixel foreground confidence, one float a pixel (native byte order), row by row. */
class SegmentationMask(val buffer: ByteBuffer, val width: Int, val height: Int)

private class BorderColourSegmenter : Segmenter {
    private val worker = Executors.newSingleThreadExecutor()

    override fun process(image: InputImage): Task<SegmentationMask> = Tasks.call(worker) {
        val bitmap = image.bitmapInternal ?: throw IllegalArgumentException("Only bitmap images are supported.")
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val border = pixels.indices.filter { it % width == 0 || it % width == width - 1 || it < width || it >= width * (height - 1) }
        fun channel(shift: Int) = border.map { (pixels[it] shr shift) and 0xFF }.average()
        val (red, green, blue) = listOf(channel(16), channel(8), channel(0))
        val buffer = ByteBuffer.allocateDirect(4 * width * height).order(ByteOrder.nativeOrder())
        pixels.forEach { pixel ->
            val distance = abs(((pixel shr 16) and 0xFF) - red) + abs(((pixel shr 8) and 0xFF) - green) + abs((pixel and 0xFF) - blue)
            buffer.putFloat(((distance - 40) / 80).coerceIn(0.0, 1.0).toFloat())
        }
        buffer.rewind()
        SegmentationMask(buffer, width, height)
    }

    override fun close() = worker.shutdown()
}
