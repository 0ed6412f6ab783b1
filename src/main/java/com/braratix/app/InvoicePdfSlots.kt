/*
 * Keeps invoice button and icon content as reusable composable values. Both labelled buttons share
 * one layout: an 18.dp icon, a 6.dp gap, then bold text. The download icon and close label are
 * fixed to white and do not follow the theme.
 */
@file:Suppress("unused")

package com.braratix.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the invoice views. */
object InvoicePdfSlots {
    /**
     * The icon has a null description because the bold text beside it already names the action.
     */
    internal val viewInvoiceButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.ReceiptLong, null, Modifier.size(18.dp))
        Spacer(Modifier.size(6.dp))
        Text("View Invoice", fontWeight = FontWeight.Bold)
    }

    /**
     * Uses the same icon size and gap as viewInvoiceButtonContent so the two buttons line up.
     * Change both together.
     */
    internal val downloadPdfButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Download, null, Modifier.size(18.dp))
        Spacer(Modifier.size(6.dp))
        Text("Download PDF", fontWeight = FontWeight.Bold)
    }

    /**
     * Shows no text, so "Download" is the only accessible label this icon carries.
     */
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Download, "Download", tint = Color.White)
    }

    /**
     * Sets white directly, so the text stays white whatever content colour the surrounding slot
     * provides.
     */
    internal val closeText: @Composable RowScope.() -> Unit = {
        Text("Close", color = Color.White)
    }
}
