/*
 * Holds one Compose-observable connected flag, true until initialize seeds it from
 * hasValidatedInternet and update overwrites it.
 */
package com.braratix.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GksConnectivityState {
    var connected by mutableStateOf(true)
        private set

    fun initialize(context: Context) {
        connected = hasValidatedInternet(context)
    }

    fun update(value: Boolean) {
        connected = value
    }
}
