package com.braratix.app

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Updates passport photo position while dragging on the editor canvas.
 *
 * @param positionXState state with the horizontal image offset.
 * @param positionYState state with the vertical image offset.
 */
class PassportPhotoDragHandler(
    private val positionXState: MutableState<Float>,
    private val positionYState: MutableState<Float>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The change is consumed so other pointer handlers don't also react. Deltas are scaled by
        // 1.5 and clamped to ±260, so offset 250 dragged by 10 gives 265, stored as 260.
        detectDragGestures { change, drag ->
            change.consume()
            positionXState.value =
                (positionXState.value + drag.x * 1.5f).coerceIn(-260f, 260f)
            positionYState.value =
                (positionYState.value + drag.y * 1.5f).coerceIn(-260f, 260f)
        }
    }
}
