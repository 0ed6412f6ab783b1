/*
 * Suspends in GksApi.logout and only then runs onLogout; if logout throws, onLogout is skipped.
 */
package com.braratix.app

private suspend fun performLogout(onLogout: () -> Unit) {
    GksApi.logout()
    onLogout()
}
