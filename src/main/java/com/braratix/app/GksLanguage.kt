/*
 * Lists the two interface languages that GksUiSettings stores by name and gksText chooses between.
 */
package com.braratix.app

enum class GksLanguage {
    ENGLISH,
    HINDI
}
