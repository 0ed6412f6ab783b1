/*
 * Holds Compose UI fragments as values on a single object, so each lambda is built once when the
 * object initializes and the same instance can be passed wherever a matching slot is expected. The
 * receiver type decides where each one can run: loadingItem needs a LazyItemScope, so it only
 * works inside a lazy list item. The RowScope ones fit row-shaped slots such as Material3 Button
 * content.
 */
@file:Suppress("unused")

package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the home dashboard screen. */
object HomeDashboardScreenSlots {
    // Loading placeholder shown as a list item
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        HomeLoadingSkeleton()
    }

    /**
     * Has no receiver, so it fits a plain composable slot such as an icon parameter. The "Retry"
     * description is its only accessibility label, and its fixed red tint ignores theme colours.
     */
    internal val retryIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, "Retry", tint = Color(0xFFB42318))
    }

    /**
     * The icon has a null description because the label next to it names the action. The label
     * comes from gksText, given an English and a Hindi string.
     */
    internal val aboutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Info, null)
        Spacer(Modifier.width(7.dp))
        Text(gksText("About Example Services", "उदाहरण सेवाओं के बारे में"), fontWeight = FontWeight.Bold)
    }

    /**
     * Sets no colour or weight, so the text takes its style from the enclosing slot.
     */
    internal val viewText: @Composable RowScope.() -> Unit = {
        Text("View")
    }
}
