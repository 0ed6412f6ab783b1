/*
 * Renders one notification row with a click handler. For an unread entry, the handler flags the
 * matching id read in the shared list and sends the read call in a launched coroutine. It then
 * routes the tap to support or to the order.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.NotificationItemContent(
    items: List<Any?>,
    index: Int,
    coroutineScope: CoroutineScope,
    onSupport: (Int) -> Unit,
    onOrder: (String) -> Unit,
    notifications: MutableState<List<JsonObject>>,
) {
    // Throws ClassCastException if the item at index is not a JsonObject.
    val notification = items[index] as JsonObject
    // notifications is not a key; the handler reads it through .value at click time.
    val onClick: () -> Unit = remember(notification, coroutineScope, onSupport, onOrder) {
        {
            val id = notificationInt(notification, "id")
            if (!notificationBool(notification, "is_read")) {
                // Mark as read locally first, then tell the server in the background
                notifications.value = notifications.value.map { item ->
                    if (notificationInt(item, "id") == id) item.deepCopy().apply { addProperty("is_read", true) } else item
                }

                coroutineScope.launch {
                    GksApi.markNotificationRead(id = id)
                }
            }
            val ticketId = notificationInt(notification, "ticket_id")
            val orderNumber = notificationString(notification, "order_number")
            // Ticket wins: ticket_id 5 with order_number "A1" calls onSupport(5). Without a
            // positive ticket or a non-blank number, nothing navigates.
            when {
                ticketId > 0 -> onSupport(ticketId)
                orderNumber.isNotBlank() -> onOrder(orderNumber)
            }
        }
    }

    NotificationCard(
        notification = notification,
        onClick = onClick,
    )
}
