/*
 * Holds fixed composable lambdas for icons, button labels, dialog titles, dialog messages and
 * placeholders. Each is created once when the object initializes, so every read returns the same
 * lambda instance. None reads parameters or state, so each always draws the same content. The
 * RowScope-typed values match Material 3 button content slots, and the plain ones match icon,
 * title, text and placeholder slots.
 */
package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Shared, state-free composable lambdas used by the track orders screen.
internal object TrackOrdersScreenSlots {

    /**
     * Draws a white Refresh icon, with "Refresh" as the spoken label. It matches detailRefreshIcon
     * exactly.
     */
    val listRefreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
    }

    val searchPlaceholder: @Composable () -> Unit = {
        Text("Search order number, type or status")
    }

    /**
     * A null contentDescription marks the search icon as decorative, so accessibility services
     * skip it.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null, tint = OrderBlue)
    }

    val detailRefreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
    }

    /**
     * The RowScope receiver lets this be passed straight into a Material 3 button's content
     * parameter.
     */
    val openProofText: @Composable RowScope.() -> Unit = {
        Text("Open Full Proof", fontWeight = FontWeight.Bold)
    }

    val requestChangesText: @Composable RowScope.() -> Unit = {
        Text("Request Changes", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    val approveText: @Composable RowScope.() -> Unit = {
        Text("Yes, Approve")
    }

    val checkAgainText: @Composable RowScope.() -> Unit = {
        Text("Check Again")
    }

    val approveTitle: @Composable () -> Unit = {
        Text("Approve final design?")
    }

    /**
     * This dialog message warns that production may start once the design is approved.
     */
    val approveMessage: @Composable () -> Unit = {
        Text("Please confirm that the photo, text, spelling, colours and placement are correct. Production may begin after approval.")
    }

    val sendChangesText: @Composable RowScope.() -> Unit = {
        Text("Send Changes")
    }

    val cancelText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val requestChangesTitle: @Composable () -> Unit = {
        Text("Request design changes")
    }

    val changeNotePlaceholder: @Composable () -> Unit = {
        Text("Example: Make the photo larger and correct the name spelling")
    }

    val doneText: @Composable RowScope.() -> Unit = {
        Text("Done")
    }

    // Intentionally renders nothing.
    val noButton: @Composable () -> Unit = {}

    /**
     * Draws a white back arrow with "Back" as the spoken label.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}
