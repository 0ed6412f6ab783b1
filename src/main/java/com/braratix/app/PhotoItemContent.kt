/*
 * Renders the photo at a lazy-list index as a fixed-size, rounded, center-cropped clickable image.
 * Tapping it stores that index in the shared selected-photo state through an
 * AboutScreenPhotoClick.
 */
package com.braratix.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

internal class PhotoItemContent(
    private val items: List<Int>,
    private val selectedPhoto: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Items hold drawable resource ids, and an index outside the list throws
        // IndexOutOfBoundsException.
        val photoRes = items[index]
        val painter = painterResource(id = photoRes)
        // One-based for readers, so index 0 is described as photo 1.
        val description = "Shop photo ${index + 1}"

        val modifier =
            Modifier
                .width(245.dp)
                .height(170.dp)
                .clip(RoundedCornerShape(20.dp))

        // Keyed on index, so recompositions reuse the same handler object until the index changes.
        val onPhotoClick = remember(index) { AboutScreenPhotoClick(index, selectedPhoto) }

        Image(
            painter = painter,
            contentDescription = description,
            modifier = modifier.clickable(onClick = onPhotoClick),
            contentScale = ContentScale.Crop,
        )
    }
}
