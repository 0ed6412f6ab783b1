package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the sign-in screen.
internal object ComposableSingletonsPremiumAuthScreenKt {
    /**
     * Each lambda is created once with the object. The RowScope receiver lets it fill a Row-based
     * content slot.
     */
    private val `lambda-1`: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancel")
    }

    private val `lambda-2`: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Forgot password?",
            color = AuthBlue,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Six centred zeros. fillMaxWidth is needed so TextAlign.Center centres across the whole width
     * rather than within the text's own bounds.
     */
    private val `lambda-3`: @Composable (() -> Unit) = {
        Text(
            text = "000000",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }

    private val `lambda-4`: @Composable (() -> Unit) = {
        Text(
            text = "Complete your account",
            color = AuthInk,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This icon has no text beside it, so the "Back" description is what accessibility services
     * announce.
     */
    private val `lambda-5`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = AuthInk
        )
    }

    val lambda1: @Composable (RowScope.() -> Unit) get() = `lambda-1`

    val lambda2: @Composable (RowScope.() -> Unit) get() = `lambda-2`

    val lambda3: @Composable (() -> Unit) get() = `lambda-3`

    val lambda4: @Composable (() -> Unit) get() = `lambda-4`

    val lambda5: @Composable (() -> Unit) get() = `lambda-5`
}
