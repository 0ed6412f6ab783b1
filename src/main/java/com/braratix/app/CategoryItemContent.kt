/*
 * Draws the JSON category at a list index as a HomeCategoryCard whose click passes the homeInt
 * value of its "id" to onCategory.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

internal class CategoryItemContent(private val items: List<Any?>, private val onCategory: (Int) -> Unit, ) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws unless every item in the list is a JsonObject.
        val category = items[index] as JsonObject
        HomeCategoryCard(category) { onCategory(category.homeInt("id")) }
    }
}
