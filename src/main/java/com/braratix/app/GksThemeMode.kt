/*
 * Lists the theme choices GksUiSettings persists by name, with SYSTEM as its default.
 */
package com.braratix.app

enum class GksThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
