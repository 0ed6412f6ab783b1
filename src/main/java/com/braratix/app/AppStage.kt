/*
 * Enumerates the app's stages, from splash and onboarding through authentication to content
 * screens.
 */
package com.braratix.app

enum class AppStage {
    SPLASH,
    ONBOARDING,
    CHECKING,
    AUTH,
    HOME,
    PRINTOUT,
    PASSPORT,
    PRODUCTS,
    ORDERS,
    ACCOUNT,
    NOTIFICATIONS,
    SUPPORT,
    DOWNLOADS,
    ABOUT,
}
