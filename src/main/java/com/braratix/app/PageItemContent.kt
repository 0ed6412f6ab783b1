/*
 * Builds the body that a lazy list shows for each rendered page bitmap. Each bitmap is wrapped as
 * an ImageBitmap and drawn at full width inside 8dp of padding. ContentScale.FillWidth makes the
 * height follow the bitmap's aspect ratio. The image has a null content description, so
 * accessibility services treat it as decorative.
 */
package com.braratix.app

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Suppress("NOTHING_TO_INLINE")
internal inline fun PageItemContent(items: List<Bitmap>): @Composable LazyItemScope.(Int) -> Unit =
    { index ->
        Image(
            bitmap = items[index].asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            contentScale = ContentScale.FillWidth,
        )
    }
