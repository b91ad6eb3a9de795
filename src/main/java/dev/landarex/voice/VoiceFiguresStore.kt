package dev.landarex.voice

import dev.landarex.core.voice.DerivedFigures

/**
 * Holds the latest derived figures. Until the first [set], [current] is an empty set.
 */
class VoiceFiguresStore {
    /**
     * Volatile, so readers on other threads see the latest set.
     */
    @Volatile
    var current: DerivedFigures = DerivedFigures()
        private set

    fun set(figures: DerivedFigures) {
        current = figures
    }
}
