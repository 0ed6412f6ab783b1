package com.braratix.app

import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 1 (start) and job 2 (offline gate), from MainActivity against stubs/. */
class StartTest : AppTest() {
    private fun signInSeedCustomer() {
        GksApi.completeOnboarding()
        assertTrue(runBlocking { GksApi.login("asha@example.com", "asha-pass-1") } is ApiResult.Success)
    }

    @Test
    fun firstStartGoesFromSplashThroughOnboardingToSignIn() {
        launch()
        waitForText("Printing made simple")
        waitForText("Welcome")
        compose.onNodeWithText("Get started").performClick()
        waitForText("Continue with Google")
        assertTrue(GksApi.hasCompletedOnboarding())
    }

    @Test
    fun savedTokenThatMeAcceptsGoesHome() {
        signInSeedCustomer()
        launch()
        waitForText("HOME")
        assertEquals("me", server.received.last().first)
    }

    @Test
    fun savedTokenThatMeRefusesIsCleared() {
        GksApi.completeOnboarding()
        GksApi.saveToken("not-a-session")
        launch()
        waitForText("Continue with Google")
        assertFalse(GksApi.hasToken())
    }

    @Test
    fun offlineKeepsTheSessionAndShowsTheOfflineScreen() {
        signInSeedCustomer()
        setOnline(false)
        val scenario = launch()
        waitForText("You are offline")
        assertTrue(GksApi.hasToken())
        compose.onNodeWithText("Open network settings", substring = true).performClick()
        scenario.onActivity {
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
        compose.onNodeWithText("Try again", substring = true).performClick()
        waitForText("You are offline")
        setOnline(true)
        waitForText("HOME")
        assertTrue(GksApi.hasToken())
    }

    @Test
    fun themeAndLanguageComeFromSettings() {
        GksUiSettings.setLanguage(context, GksLanguage.HINDI)
        GksUiSettings.setTheme(context, GksThemeMode.DARK)
        launch()
        waitForText("छपाई अब आसान")
        assertEquals(GksThemeMode.DARK, GksUiSettings.theme)
    }
}
