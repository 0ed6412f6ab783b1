package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.google.gson.JsonObject

/** Composes one wallet row for the item at the given index. */
class AccountItemContent(
    private val items: List<JsonObject>,
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The row is read by index, so items must hold at least as many rows as the list was
        // given.
        AccountWalletRow(items[index])
    }
}
