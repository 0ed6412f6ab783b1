/*
 * Renders one saved address of a lazy list as an AddressCard with edit, set-default and delete
 * actions. Edit puts the item into the shared editing state. The other two actions mark the card
 * busy by id and call GksApi in a coroutine. On success they bump refreshKey, on failure they
 * store the message in error, and in both cases they then clear busyId.
 */
package com.braratix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SavedAddressItemContent(
    private val items: List<JsonObject>,
    private val coroutineScope: CoroutineScope,
    private val busyId: MutableIntState,
    private val editing: MutableState<JsonObject?>,
    private val refreshKey: MutableIntState,
    private val error: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val item = items[index]
        val id = accountInt(item, "id")
        // busyId holds a single id, so only cards with that id show busy; the actions below write
        // 0 when they finish.
        val busy = busyId.intValue == id
        AddressCard(
            item,
            busy,
            remember(item) { { editing.value = item } },
            remember(id, coroutineScope) {
                {
                    busyId.intValue = id
                    coroutineScope.launch {
                        when (val response = GksApi.setDefaultAddress(id)) {
                            is ApiResult.Success -> refreshKey.intValue += 1
                            is ApiResult.Error -> error.value = response.message
                        }
                        // Runs after either branch, so a failed call also clears the busy state.
                        busyId.intValue = 0
                    }
                }
            },
            remember(id, coroutineScope) {
                {
                    busyId.intValue = id
                    coroutineScope.launch {
                        when (val response = GksApi.deleteAddress(id)) {
                            is ApiResult.Success -> refreshKey.intValue += 1
                            is ApiResult.Error -> error.value = response.message
                        }
                        busyId.intValue = 0
                    }
                }
            },
        )
    }
}
