@file:Suppress("unused")

package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Shared composable lambdas used by the in-app update prompt. */
object InAppUpdateGateSlots {
    /**
     * Dismiss label drawn in UpdateMuted rather than the button's default content colour.
     */
    internal val maybeLaterText: @Composable RowScope.() -> Unit = {
        Text("Maybe Later", color = UpdateMuted, fontWeight = FontWeight.Bold)
    }
}
