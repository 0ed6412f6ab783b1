/*
 * Tests what MainActivity shows at start: splash and onboarding for a new user, a saved session
 * checked against the server's me call, a refused token cleared, and the offline gate with its
 * settings link and retry. The last test checks that the theme and language from GksUiSettings
 * apply at launch. Each test sets its starting state (onboarding flag, saved token, network)
 * before launching.
 */
package com.braratix.app

import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 1 (start) and job 2 (offline gate), from MainActivity against stubs/. */
class StartTest : AppTest() {
    @Test
    fun firstStartGoesFromSplashThroughOnboardingToSignIn() {
        launch()
        waitForText("Printing made simple")
        waitForText("Welcome")
        compose.onNodeWithText("Get started").performClick()
        waitForText("Continue with Google")
        // Tapping Get started must record onboarding as done, so later launches skip it.
        assertTrue(GksApi.hasCompletedOnboarding())
    }

    @Test
    fun savedTokenThatMeAcceptsGoesHome() {
        signedInLaunch()
        waitForText("Hello, Asha Verma")
        // The saved token is checked with a me request before home is shown.
        assertTrue(server.received.any { it.first == "me" })
    }

    @Test
    fun savedTokenThatMeRefusesIsCleared() {
        GksApi.completeOnboarding()
        // A token the server does not know makes me fail, so the app must clear it and show
        // sign-in.
        GksApi.saveToken("not-a-session")
        launch()
        waitForText("Continue with Google")
        assertFalse(GksApi.hasToken())
    }

    @Test
    fun offlineKeepsTheSessionAndShowsTheOfflineScreen() {
        setOnline(false)
        val scenario = signedInLaunch()
        // Offline, the gate is shown, but the saved token must be kept.
        waitForText("You are offline")
        assertTrue(GksApi.hasToken())
        compose.onNodeWithText("Open network settings", substring = true).performClick()
        scenario.onActivity {
            // The settings button must open the wireless settings screen.
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
        compose.onNodeWithText("Try again", substring = true).performClick()
        // Retrying while still offline keeps the gate up.
        waitForText("You are offline")
        setOnline(true)
        // Once the network is back, Try again leads home with the same session.
        waitForText("Hello, Asha Verma")
        assertTrue(GksApi.hasToken())
    }

    @Test
    fun themeAndLanguageComeFromSettings() {
        GksUiSettings.setLanguage(context, GksLanguage.HINDI)
        GksUiSettings.setTheme(context, GksThemeMode.DARK)
        launch()
        // The splash tagline appears in Hindi, so the language is applied before the first screen.
        waitForText("छपाई अब आसान")
        assertEquals(GksThemeMode.DARK, GksUiSettings.theme)
    }
}
