/*
 * Holds the about screen's fixed pieces as composable lambdas stored in vals, so a caller can pass
 * them straight into slot parameters such as a bar's icon or a lazy list item. Each lambda is
 * built once with the object but runs at every composition where it is invoked, so the language
 * check and the gksText calls run at composition time. The receiver types, RowScope or
 * LazyItemScope, fix which slot each lambda fits.
 */
package com.braratix.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object AboutScreenSlots {
    /**
     * The white tint assumes a dark surface behind the icon.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White,
        )
    }

    // Language toggle label: shows the language that a tap switches to
    internal val languageToggleText: @Composable (RowScope.() -> Unit) = {
        Text(
            text = if (GksUiSettings.language == GksLanguage.HINDI) "EN" else "हि",
            color = Color.White,
        )
    }

    /**
     * Fixed 260 dp banner: a cropped photo, then a gradient, then text pinned to the lower left.
     * Children of a Box draw in order, so each later child sits on top of the earlier ones.
     */
    internal val headerItem: @Composable (LazyItemScope.() -> Unit) = {
        Box(Modifier.fillMaxWidth().height(260.dp)) {
            Image(
                painter = painterResource(R.drawable.shop_front),
                contentDescription = "Acme Print House shop",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The gradient runs from transparent at the top to a dark translucent colour at the
            // bottom, so the white heading over the lower part stays readable against the photo.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xD910244C))))
            )
            // Because the column is aligned to BottomStart, its text sits against the banner's
            // bottom edge, and a heading that wraps onto more lines pushes the text above it
            // higher.
            Column(modifier = Modifier.align(Alignment.BottomStart).padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(text = "25+ YEARS OF TRUST", color = Color(0xFFFFB35A), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text(
                    text = gksText("Printing ideas into lasting impressions.", "आपके विचारों को यादगार छाप में बदलते हैं।"),
                    color = Color.White,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 29.sp,
                )
            }
        }
    }

    internal val viewText: @Composable (RowScope.() -> Unit) = {
        Text(text = gksText("View", "देखें"), fontSize = 10.sp)
    }

    /**
     * The black tint, unlike the white back icon, suits a light surface.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            tint = Color.Black,
        )
    }
}
