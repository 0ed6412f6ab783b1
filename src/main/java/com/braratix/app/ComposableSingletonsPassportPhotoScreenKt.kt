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
internal object ComposableSingletonsPassportPhotoScreenKt {
    /**
     * Built once with the object, so every read returns this same instance and the slot receiving
     * it sees an unchanged argument. The icon has no content description because the "Center"
     * label beside it already names the action.
     */
    private val `lambda-1`: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.CenterFocusStrong,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Center")
    }

    /**
     * Same 18dp icon and 5dp gap as the "Center" content. Change both together so the two buttons
     * read alike.
     */
    private val `lambda-2`: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.width(5.dp))
        Text(text = "Reset")
    }

    private val `lambda-3`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Retry Background Removal")
    }

    private val `lambda-4`: @Composable (() -> Unit) = {
        Text(text = "Optional Name / Date")
    }

    private val `lambda-5`: @Composable (() -> Unit) = {
        Text(text = "e.g. ANIKA · 10/08/2026")
    }

    private val `lambda-6`: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Back to Home",
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Unlike the labelled icons above, this icon stands alone, so it carries "Back" as its
     * description.
     */
    private val `lambda-7`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White
        )
    }

    /**
     * Returns the stored field, so no new lambda is created per read.
     */
    val lambda1: @Composable (RowScope.() -> Unit) get() = `lambda-1`

    val lambda2: @Composable (RowScope.() -> Unit) get() = `lambda-2`

    val lambda3: @Composable (RowScope.() -> Unit) get() = `lambda-3`

    val lambda4: @Composable (() -> Unit) get() = `lambda-4`

    val lambda5: @Composable (() -> Unit) get() = `lambda-5`

    val lambda6: @Composable (RowScope.() -> Unit) get() = `lambda-6`

    val lambda7: @Composable (() -> Unit) get() = `lambda-7`
}
