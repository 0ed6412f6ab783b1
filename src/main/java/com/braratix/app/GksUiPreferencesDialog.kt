package com.braratix.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight

/** Theme and language, saved through GksUiSettings as soon as one is chosen. */
@Composable
fun GksUiPreferencesDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(gksText("Done", "ठीक है")) } },
        title = { Text(gksText("Preferences", "पसंद")) },
        text = {
            Column {
                Text(gksText("Theme", "थीम"), fontWeight = FontWeight.Bold)
                GksPreferenceChoice(gksText("System", "सिस्टम"), GksUiSettings.theme == GksThemeMode.SYSTEM) {
                    GksUiSettings.setTheme(context, GksThemeMode.SYSTEM)
                }
                GksPreferenceChoice(gksText("Light", "लाइट"), GksUiSettings.theme == GksThemeMode.LIGHT) {
                    GksUiSettings.setTheme(context, GksThemeMode.LIGHT)
                }
                GksPreferenceChoice(gksText("Dark", "डार्क"), GksUiSettings.theme == GksThemeMode.DARK) {
                    GksUiSettings.setTheme(context, GksThemeMode.DARK)
                }
                Text(gksText("Language", "भाषा"), fontWeight = FontWeight.Bold)
                GksPreferenceChoice("English", GksUiSettings.language == GksLanguage.ENGLISH) {
                    GksUiSettings.setLanguage(context, GksLanguage.ENGLISH)
                }
                GksPreferenceChoice("हिन्दी", GksUiSettings.language == GksLanguage.HINDI) {
                    GksUiSettings.setLanguage(context, GksLanguage.HINDI)
                }
            }
        }
    )
}

@Composable
private fun GksPreferenceChoice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(
        modifier = Modifier.selectable(selected = selected, onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label)
    }
}
