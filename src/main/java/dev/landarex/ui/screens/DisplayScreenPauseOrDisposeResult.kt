package dev.landarex.ui.screens

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

// Nothing has to be undone when the display screen pauses or leaves composition.
internal fun LifecycleResumePauseEffectScope.displayScreenPauseOrDispose(): LifecyclePauseOrDisposeEffectResult =
    onPauseOrDispose { }
