/*
 * Holds fixed slot content as stored lambdas, so each one is built once and reused instead of
 * being rebuilt at every call site on recomposition. The lambdas with a RowScope receiver fit the
 * content parameter of Material3 buttons and lay out horizontally. The plain ones fit label,
 * placeholder or navigation-icon slots. None takes parameters or reads state, so the text and
 * icons they show never change.
 */
package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CenterFocusStrong
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the passport photo screen.
internal object PassportPhotoScreenSlots {
    /**
     * The icon's contentDescription is null, so accessibility services read only the "Center"
     * label; an 18dp icon and a 5dp gap come before it.
     */
    val centerButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.CenterFocusStrong,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Center")
    }

    /**
     * Uses the same 18dp icon and 5dp gap as the Center content, so the two buttons render with
     * matching spacing.
     */
    val resetButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Reset")
    }

    val retryBackgroundRemovalText: @Composable (RowScope.() -> Unit) = {
        Text(text = "Retry Background Removal")
    }

    val nameDateLabel: @Composable (() -> Unit) = {
        Text(text = "Optional Name / Date")
    }

    val nameDatePlaceholder: @Composable (() -> Unit) = {
        Text(text = "e.g. ANIKA · 10/08/2026")
    }

    val backToHomeText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Back to Home",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The white tint is fixed and not taken from the theme's content color. The description is the
     * icon's only accessible label, since no text accompanies it.
     */
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }
}
