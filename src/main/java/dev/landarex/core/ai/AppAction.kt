package dev.landarex.core.ai

/**
 * A step the assistant chose: each variant names its [kind] and carries one string slot.
 */
sealed interface AppAction {
    val kind: AppActionKind

    /** NAVIGATE — `place` is a city, address or named place. */
    data class Navigate(val place: String) : AppAction {
        /**
         * A getter, not a constructor field, so kind stays out of equals, hashCode and copy.
         */
        override val kind get() = AppActionKind.NAVIGATE
    }

    /** PLAY_MUSIC — `query` is a song plus artist. */
    data class PlayMusic(val query: String) : AppAction {
        override val kind get() = AppActionKind.PLAY_MUSIC
    }
}
