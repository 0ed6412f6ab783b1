package com.braratix.app

import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

/** Puts one saved address into edit mode. */
internal class EditAddressAction(
    private val address: JsonObject,
    private val editing: MutableState<JsonObject?>,
) : () -> Unit {

    override fun invoke() {
        // This stores the address object itself, not a copy, as the one being edited.
        editing.value = address
    }
}
