package com.braratix.app

/** Logs out through [GksApi], then runs [onLogout]. */
internal suspend fun logoutFromStoreHomeScreen(onLogout: () -> Unit) {
    // onLogout runs only after logout() returns; if it throws, onLogout is skipped.
    GksApi.logout()
    onLogout()
}
