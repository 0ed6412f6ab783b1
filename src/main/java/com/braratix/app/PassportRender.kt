package com.braratix.app

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/**
 * Renders the live passport editor state using the shared passport render pipeline.
 *
 * @param source original image bitmap selected by the user.
 * @param backgroundActionState state holding the background action; `change` replaces the background.
 * @param foregroundBitmapState state holding the current foreground cutout bitmap.
 * @param backgroundColorState state holding the replacement background color.
 * @param zoomState state holding the image zoom.
 * @param positionXState state holding the horizontal image offset.
 * @param positionYState state holding the vertical image offset.
 * @param brightnessState state holding the brightness adjustment value.
 * @param contrastState state holding the contrast adjustment value.
 * @param rotationState state holding the image rotation.
 * @param photoTextState state holding optional text for the photo.
 * @return preview bitmap with all current passport edits applied.
 */
fun renderPassportPhotoFromState(
    source: Bitmap,
    backgroundActionState: MutableState<String>,
    foregroundBitmapState: MutableState<Bitmap?>,
    backgroundColorState: MutableState<String>,
    zoomState: MutableState<Float>,
    positionXState: MutableState<Float>,
    positionYState: MutableState<Float>,
    brightnessState: MutableState<Float>,
    contrastState: MutableState<Float>,
    rotationState: MutableState<Float>,
    photoTextState: MutableState<String>,
): Bitmap {
    // The background is replaced only when the action is exactly "change" and a foreground cutout
    // already exists. Until then, or for any other action, the photo renders with its original
    // background. The cutout bitmap itself is not passed here; its presence only sets this flag.
    // Each state is read once, so the result reflects the values at call time.
    return renderPassportPhoto(
        source,
        backgroundActionState.value == "change" && foregroundBitmapState.value != null,
        backgroundColorState.value,
        zoomState.value,
        positionXState.value,
        positionYState.value,
        brightnessState.value,
        contrastState.value,
        rotationState.value,
        photoTextState.value,
    )
}
