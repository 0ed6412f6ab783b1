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
internal object `ComposableSingletons$TrackOrdersScreenKt` {

    /**
     * As an object val, this lambda is created once and reused on every recomposition rather than
     * rebuilt each time. The white tint assumes a dark surface behind it.
     */
    val `lambda$-1172193912`: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
    }

    val `lambda$-1085601721`: @Composable () -> Unit = {
        Text("Search order number, type or status")
    }

    /**
     * contentDescription is null, so accessibility services skip this icon and read nothing for
     * it.
     */
    val `lambda$1829580262`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null, tint = OrderBlue)
    }

    val `lambda$-1488176775`: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = Color.White)
    }

    /**
     * The RowScope receiver means this value only fits a Row-scoped slot, such as a button's
     * content. The plain () -> Unit values here cannot be passed in its place.
     */
    val `lambda$1031448148`: @Composable RowScope.() -> Unit = {
        Text("Open Full Proof", fontWeight = FontWeight.Bold)
    }

    val `lambda$-2067512812`: @Composable RowScope.() -> Unit = {
        Text("Request Changes", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    val `lambda$-1303063647`: @Composable RowScope.() -> Unit = {
        Text("Yes, Approve")
    }

    val `lambda$388975536`: @Composable RowScope.() -> Unit = {
        Text("Check Again")
    }

    val `lambda$1356701109`: @Composable () -> Unit = {
        Text("Approve final design?")
    }

    val `lambda$1538434358`: @Composable () -> Unit = {
        Text("Please confirm that the photo, text, spelling, colours and placement are correct. Production may begin after approval.")
    }

    val `lambda$2002408138`: @Composable RowScope.() -> Unit = {
        Text("Send Changes")
    }

    val `lambda$259457817`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val `lambda$-1764169762`: @Composable () -> Unit = {
        Text("Request design changes")
    }

    val `lambda$-102042802`: @Composable () -> Unit = {
        Text("Example: Make the photo larger and correct the name spelling")
    }

    val `lambda$36857876`: @Composable RowScope.() -> Unit = {
        Text("Done")
    }

    // Intentionally renders nothing.
    val `lambda$1260783684`: @Composable () -> Unit = {}

    /**
     * Screen readers announce the "Back" label, since the icon itself has no text.
     */
    val `lambda$1215342210`: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}
