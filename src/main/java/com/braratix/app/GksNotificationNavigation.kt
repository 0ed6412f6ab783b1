/*
 * Holds a tapped notification's target as Compose state: an order number, a ticket id, or a flag
 * to open the notification center.
 */
package com.braratix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GksNotificationNavigation {
    var orderNumber by mutableStateOf<String?>(null)
    var ticketId by mutableStateOf<Int?>(null)
    var openNotificationCenter by mutableStateOf(false)
}
