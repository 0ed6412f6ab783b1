package com.braratix.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Waits for the splash screen, then chooses where to go next. */
internal suspend fun awaitSplashAndChooseStage(stage: MutableState<AppStage>) {
    // The splash stays at least 1.6 s. Onboarding is checked before the token.
    delay(1600)
    stage.value = when {
        !GksApi.hasCompletedOnboarding() -> AppStage.ONBOARDING
        GksApi.hasToken() -> AppStage.CHECKING
        else -> AppStage.AUTH
    }
}
