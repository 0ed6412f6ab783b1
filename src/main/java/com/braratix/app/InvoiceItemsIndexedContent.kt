/*
 * Shows one invoice page bitmap from a list as a full-width image under a small grey page label,
 * as the content of one lazy-list row. The list is fixed when the object is built, and each call
 * to invoke takes a row index that picks the bitmap and gives the page number.
 */
package com.braratix.app

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Renders one rendered invoice page with its page label in the preview list.
internal class InvoiceItemsIndexedContent(private val items: List<Bitmap>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index has to lie inside items, because List.get throws IndexOutOfBoundsException for
        // any other value.
        val bitmap = items[index]
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The zero-based row index becomes a one-based label, so index 0 reads "Page 1" in
            // both the text and the image description.
            val pageNumber = index + 1
            Text("Page $pageNumber", modifier = Modifier.padding(vertical = 5.dp), color = InvoiceMuted, fontSize = 11.sp)
            // FillWidth scales the bitmap to the column width and lets its height follow the
            // aspect ratio.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = "Invoice page $pageNumber",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}
