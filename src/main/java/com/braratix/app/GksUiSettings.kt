/*
 * Keeps the theme and language as Compose state backed by a private SharedPreferences file, so UI
 * that reads them recomposes when they change. initialize loads the stored names and should run
 * before the first read, or the defaults remain. The setters update the state first and then write
 * the name asynchronously with apply. gksText returns the Hindi string only when the language is
 * HINDI.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GksUiSettings {
    private const val STORE = "gks_ui_preferences"

    var theme by mutableStateOf(GksThemeMode.SYSTEM)
        /**
         * A private setter forces writes through setTheme, so state and storage stay in step.
         */
        private set
    var language by mutableStateOf(GksLanguage.ENGLISH)
        private set

    fun initialize(context: Context) {
        val prefs = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
        theme = runCatching {
            // A missing key yields the default name. An unknown stored name makes valueOf throw,
            // and runCatching turns that into SYSTEM.
            GksThemeMode.valueOf(prefs.getString("theme", GksThemeMode.SYSTEM.name).orEmpty())
        }.getOrDefault(GksThemeMode.SYSTEM)
        language = runCatching {
            // Stored names are matched case-sensitively; anything else falls back to ENGLISH.
            GksLanguage.valueOf(prefs.getString("language", GksLanguage.ENGLISH.name).orEmpty())
        }.getOrDefault(GksLanguage.ENGLISH)
    }

    fun setTheme(context: Context, value: GksThemeMode) {
        theme = value
        // apply writes in the background, so the new state is visible at once even before the disk
        // write finishes.
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString("theme", value.name).apply()
    }

    fun setLanguage(context: Context, value: GksLanguage) {
        language = value
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putString("language", value.name).apply()
    }
}

/** The text in the chosen language: English first, Hindi second. */
fun gksText(english: String, hindi: String): String =
    if (GksUiSettings.language == GksLanguage.HINDI) hindi else english
