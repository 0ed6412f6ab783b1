/*
 * Click callback that writes its fixed index into the shared selected-photo state on each call.
 */
package com.braratix.app

import androidx.compose.runtime.MutableState

internal class AboutScreenPhotoClick(
    private val index: Int,
    private val selectedPhoto: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        selectedPhoto.value = index
    }
}
