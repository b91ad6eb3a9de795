package dev.landarex.ui.screens

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * Pause-or-dispose result of the permissions step's resume effect; there is nothing to undo.
 */
class PermissionsStepPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * The body is empty: nothing is released when the step pauses or leaves composition.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}
