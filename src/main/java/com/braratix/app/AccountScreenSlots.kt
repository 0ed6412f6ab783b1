/*
 * Holds fixed composable lambdas that the account screen passes as slot content for icons, titles,
 * labels, button bodies and a loading list item. Each is a val created once when the object
 * initializes, so callers hand over the same lambda instance on every recomposition instead of
 * building a new one inline. None of them reads or writes state, so they can be used in any order.
 * The receiver type decides where each fits: plain lambdas for icon and title slots, RowScope ones
 * for button content and a LazyItemScope one for a lazy list item.
 */
package com.braratix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Shared, state-free composable lambdas used by the account screen.
internal object AccountScreenSlots {
    internal val editProfileIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = "Edit profile",
            tint = AccountBlue,
        )
    }
    /**
     * The 29 dp warning glyph is centered in a fixed 56 dp circle, leaving (56 - 29) / 2 = 13.5 dp
     * around it. Its null contentDescription lets accessibility services skip it, so the title has
     * to carry the meaning.
     */
    internal val deleteAccountIcon: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(56.dp)
                .background(Color(0xFFFFE9E7), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(29.dp),
                tint = Color(0xFFB42318),
            )
        }
    }
    internal val deleteAccountTitle: @Composable () -> Unit = {
        Text(
            text = "Delete your account?",
            color = AccountInk,
            fontWeight = FontWeight.Bold,
        )
    }
    internal val deleteReasonLabel: @Composable () -> Unit = {
        Text(text = "Reason (optional)")
    }
    internal val deleteConfirmLabel: @Composable () -> Unit = {
        Text(text = "Type DELETE to confirm")
    }
    /**
     * The RowScope receiver matches a button's content parameter, so this lambda can be passed as
     * a button body directly.
     */
    internal val keepAccountText: @Composable RowScope.() -> Unit = {
        Text(text = "Keep account")
    }
    /**
     * Differs from inkBackIcon only in its tint, white here and AccountInk there.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = Color.White,
        )
    }
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
            tint = Color.White,
        )
    }
    internal val editProfileTitle: @Composable () -> Unit = {
        Text(
            text = "Edit personal details",
            color = AccountInk,
            fontWeight = FontWeight.Bold,
        )
    }
    /**
     * Same text as addressCancelText and cancelText, but each is its own val, so changing one
     * leaves the other two as they are.
     */
    internal val editProfileCancelText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    internal val passwordDoneText: @Composable RowScope.() -> Unit = {
        Text(text = "Done")
    }
    internal val addressCancelText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    internal val inkBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back",
            tint = AccountInk,
        )
    }
    internal val addAddressIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "Add address",
            tint = AccountBlue,
        )
    }
    /**
     * The LazyItemScope receiver matches LazyListScope.item content, so the spinner can be
     * inserted as a list row. fillMaxWidth with 36 dp padding centers it across the full width.
     */
    internal val addressesLoadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(36.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(color = AccountBlue)
        }
    }
    /**
     * The two leading spaces in the label are the only gap between the icon and the text, since no
     * Spacer or padding is used.
     */
    internal val addAddressButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
        Text(text = "  Add address")
    }
    /**
     * The icon is cut to 16 dp here, and the label uses the same leading-space gap as
     * addAddressButtonContent.
     */
    internal val editAddressButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Edit,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
        Text(text = "  Edit")
    }
    internal val setDefaultText: @Composable RowScope.() -> Unit = {
        Text(text = "Set default")
    }
    /**
     * Uses the same tint literal as the delete-account warning glyph, so a change to one does not
     * carry over to the other.
     */
    internal val deleteAddressIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            tint = Color(0xFFB42318),
        )
    }
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
    }
    /**
     * The null contentDescription marks the lock as decorative for accessibility.
     */
    internal val lockIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            tint = AccountBlue,
        )
    }
}
