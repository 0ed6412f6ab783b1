/*
 * Draws one string choice of a lazy row, looked up by index, and reports a tap on it through
 * onSelect.
 */
package com.braratix.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Renders one choice: a filled button when it is the selected option, an outlined one otherwise. */
internal class ChoiceRowItem(
    private val items: List<String>,
    private val selected: String?,
    private val onSelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException when index is outside items, so callers must pass
        // indexes below items.size.
        val option = items[index]

        // Plain string equality: a null selected matches no option, and duplicate strings in items
        // all show as selected.
        if (option == selected) {
            // Tapping the already selected option still calls onSelect with it. Both branches
            // share the shape and padding.
            Button(
                onClick = { onSelect(option) },
                shape = RoundedCornerShape(11.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ProductPurple),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)
            ) {
                Text(text = option, fontSize = 12.sp)
            }
        } else {
            OutlinedButton(
                onClick = { onSelect(option) },
                shape = RoundedCornerShape(11.dp),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)
            ) {
                // Only this branch sets the text color; the selected branch keeps the button's
                // default content color.
                Text(text = option, color = ProductInk, fontSize = 12.sp)
            }
        }
    }
}
