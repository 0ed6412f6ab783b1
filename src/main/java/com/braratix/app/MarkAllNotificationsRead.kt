/*
 * Asks the server to mark every notification read, then flags each local entry read on success or
 * stores the error message on failure.
 */
package com.braratix.app

import com.google.gson.JsonObject

internal suspend fun markAllNotificationsRead(
    notifications: androidx.compose.runtime.MutableState<List<JsonObject>>,
    error: androidx.compose.runtime.MutableState<String?>,
    markingAll: androidx.compose.runtime.MutableState<Boolean>,
) {
    when (val result = GksApi.markNotificationRead(all = true)) {
        is ApiResult.Success -> {
            // Copies each entry so the previous objects stay unmodified.
            notifications.value = notifications.value.map { item ->
                item.deepCopy().apply { addProperty("is_read", true) }
            }
        }

        is ApiResult.Error -> error.value = result.message
    }

    // Reached after either result branch.
    markingAll.value = false
}
