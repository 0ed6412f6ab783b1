package com.braratix.app

import kotlinx.coroutines.CoroutineScope

/** Logs out on the server, then runs the logout callback. */
internal class LogoutTask(
    private val onLogout: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The result of logout is not checked, so the callback runs after the call returns whether or
     * not the server logout succeeded.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        GksApi.logout()
        onLogout()
    }
}
