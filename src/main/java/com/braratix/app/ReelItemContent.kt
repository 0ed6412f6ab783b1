/*
 * Draws the JSON reel at a list index as a HomeReelCard; a click writes that reel into activeReel,
 * a MutableState passed in by the caller.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

internal class ReelItemContent(private val items: List<Any?>, private val activeReel: MutableState<JsonObject?>, ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws unless every item in the list is a JsonObject.
        val reel = items[index] as JsonObject
        // The click replaces any reel already in activeReel.
        HomeReelCard(reel) { activeReel.value = reel }
    }
}
