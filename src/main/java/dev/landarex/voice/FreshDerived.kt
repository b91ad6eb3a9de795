package dev.landarex.voice

import dev.landarex.core.voice.DerivedFigures

/**
 * The derived figures, computed on demand.
 */
private fun VoiceController.freshDerived(): DerivedFigures {
    // Nothing is kept here; each call computes derived() again.
    return derived()
}
