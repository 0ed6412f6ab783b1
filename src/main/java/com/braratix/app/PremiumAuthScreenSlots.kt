/*
 * Keeps the sign-in screen's fixed text and icon slot content as stored lambdas, created once
 * instead of on each recomposition. The RowScope lambdas fit Material3 button content, and the
 * rest fit text-field placeholder or title and navigation slots. Colors come from AuthBlue and
 * AuthInk, not from the theme.
 */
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
internal object PremiumAuthScreenSlots {
    val cancelText: @Composable (RowScope.() -> Unit) = {
        Text(text = "Cancel")
    }

    val forgotPasswordText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = "Forgot password?",
            color = AuthBlue,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The placeholder shows six digits. fillMaxWidth gives the Text the field's full width, which
     * TextAlign.Center needs in order to center it.
     */
    val otpPlaceholder: @Composable (() -> Unit) = {
        Text(
            text = "000000",
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center
        )
    }

    val completeAccountTitle: @Composable (() -> Unit) = {
        Text(
            text = "Complete your account",
            color = AuthInk,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Matches the passport screen's back icon except for the tint, which is AuthInk instead of
     * white.
     */
    val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = AuthInk
        )
    }
}
