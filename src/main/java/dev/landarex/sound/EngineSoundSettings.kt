package dev.landarex.sound

import dev.landarex.core.engine.EnginePackReader

/** Ustawienia dźwięku sztucznego silnika. */
data class EngineSoundSettings(
    /** Czy dźwięk silnika jest włączony. */
    val enabled: Boolean = false,
    val packId: String = EnginePackReader.IDS.first(),
    val level: Float = DEFAULT_LEVEL,
    /** Pyrkanie / strzelanki przy odpuszczeniu gazu. */
    val pops: Boolean = false,
    /** „Pływający" przełącznik dźwięków. */
    val floatingSwitch: Boolean = false,
) {
    companion object {
        /**
         * Default for level; sits inside the MIN_LEVEL..MAX_LEVEL span, i.e. 0.1..1.0.
         */
        const val DEFAULT_LEVEL = 0.7f
        /**
         * Upper bound for level, paired with MIN_LEVEL below.
         */
        const val MAX_LEVEL = 1.0f
        // Minimum powyżej zera, żeby strumień audio nigdy nie był całkiem wyciszony.
        const val MIN_LEVEL = 0.1f
    }
}
