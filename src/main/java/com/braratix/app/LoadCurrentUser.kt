/*
 * Fetches the current user and moves the app to the home stage. When offline it does nothing, and
 * an error while still online clears the token and returns to sign-in.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal suspend fun loadCurrentUser(
    currentUser: MutableState<JsonObject?>,
    stage: MutableState<AppStage>
) {
    if (!GksConnectivityState.connected) return
    when (val result = GksApi.me()) {
        is ApiResult.Success -> {
            currentUser.value = result.data.getAsJsonObject("user")
            stage.value = AppStage.HOME
        }
        is ApiResult.Error -> {
            // Connectivity is checked again, so an error caused by a lost connection keeps the
            // token.
            if (GksConnectivityState.connected) {
                GksApi.clearToken()
                stage.value = AppStage.AUTH
            }
        }
    }
}
