package com.braratix.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonObject
import kotlinx.coroutines.launch

private val NotificationBlue = Color(0xFF1F66E5)
private val NotificationInk = Color(0xFF17243A)
private val NotificationMuted = Color(0xFF667085)

/** The notification centre: a tap marks one read and opens its ticket or order. */
@Composable
fun NotificationCentreScreen(onSupport: (Int) -> Unit, onOrder: (String) -> Unit, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    val scope = rememberCoroutineScope()
    val notifications = remember { mutableStateOf(emptyList<JsonObject>()) }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val markingAll = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        when (val result = GksApi.notifications()) {
            is ApiResult.Success -> notifications.value =
                result.data.getAsJsonArray("notifications")?.mapNotNull { if (it.isJsonObject) it.asJsonObject else null }.orEmpty()
            is ApiResult.Error -> error.value = result.message
        }
        loading.value = false
    }
    val items = notifications.value
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF6F8FC)),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, gksText("Back", "पीछे"), tint = NotificationInk) }
                Text(gksText("Notifications", "सूचनाएँ"), color = NotificationInk, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(
                    onClick = { markingAll.value = true; scope.launch { markAllNotificationsRead(notifications, error, markingAll) } },
                    enabled = !markingAll.value && items.any { !notificationBool(it, "is_read") }
                ) { Text(gksText("Mark all read", "सब पढ़ा हुआ")) }
            }
            error.value?.let { Text(it, color = Color(0xFFB42318)) }
            if (!loading.value && items.isEmpty()) Text(gksText("No notifications yet.", "अभी कोई सूचना नहीं।"), color = NotificationMuted)
        }
        items(items.size, key = { notificationInt(items[it], "id") }) { index ->
            NotificationItemContent(items, index, scope, onSupport, onOrder, notifications)
        }
    }
}

@Composable
internal fun NotificationCard(notification: JsonObject, onClick: () -> Unit) {
    val unread = !notificationBool(notification, "is_read")
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (unread) Color(0xFFE7F0FE) else Color.White)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                (if (unread) "● " else "") + notificationString(notification, "title"),
                color = if (unread) NotificationBlue else NotificationInk,
                fontWeight = FontWeight.Bold
            )
            Text(notificationString(notification, "body"), color = NotificationMuted)
        }
    }
}

internal fun notificationInt(obj: JsonObject, key: String): Int = pInt(obj, key)

internal fun notificationBool(obj: JsonObject, key: String): Boolean =
    runCatching { obj.get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: false }.getOrDefault(false)

internal fun notificationString(obj: JsonObject, key: String): String = pString(obj, key)
