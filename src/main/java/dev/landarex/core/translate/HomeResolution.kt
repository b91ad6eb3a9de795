package dev.landarex.core.translate

/** Which launcher package the board homes, and what the resolver saw doing it. */
sealed interface HomeResolution {
    /** What was examined, rendered for diagnosis. */
    fun render(): String

    /** The home was found. [activityName] is the activity that took it;
     *  [homes] the launchers that contested it when several do. */
    data class Resolved(
        val packageName: String,
        val activityName: String,
        val homes: List<HomeCandidate> = emptyList(),
    ) : HomeResolution {
        /**
         * A lone default home renders as package and activity only; the homes list is appended
         * just when it holds entries.
         */
        override fun render(): String = buildString {
            append("$packageName ($activityName)")
            if (homes.isNotEmpty()) {
                append(": no single default home, the one system launcher among the homes: ")
                append(homes.joinToString { it.render() })
            }
        }
    }

    /** No home, with the [reason] and whatever [homes] were seen. */
    data class Unresolved(
        val reason: HomeUnresolved,
        val homes: List<HomeCandidate> = emptyList(),
    ) : HomeResolution {
        override fun render(): String = buildString {
            append("none: ${reason.word}")
            // The reason word comes first, then any homes seen, so the cause is readable even when
            // the homes list is long.
            if (homes.isNotEmpty()) append("; the homes: ${homes.joinToString { it.render() }}")
        }
    }
}
