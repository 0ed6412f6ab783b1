/*
 * Supplies the contents of two buttons for a connectivity error state, each an icon followed by a
 * bold label, as RowScope lambdas that a Button's content slot accepts.
 */
package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object AppConnectivitySlots {
    /**
     * The icon has a null description because the label beside it already names the action, and
     * the label's leading spaces make the gap after the icon.
     */
    internal val tryAgainButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
        )
        Text(text = "  Try again", fontWeight = FontWeight.Bold)
    }

    internal val networkSettingsButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
        )
        Text(text = "  Open network settings", fontWeight = FontWeight.SemiBold)
    }
}
