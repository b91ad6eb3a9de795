package dev.landarex.core.translate

/** What one fetch of a dictionary source ended at. */
sealed interface DictionaryFetch {
    /** Fetched and accepted. */
    data object Loaded : DictionaryFetch {
        override fun render(): String = "loaded"
    }

    /** The server answered with HTTP [code] instead of the dictionary. */
    data class Refused(val code: Int) : DictionaryFetch {
        override fun render(): String = when (code) {
            // A 404 reads as "not published yet" rather than as a refusal; every other code is
            // reported as refused.
            NOT_FOUND -> "not published yet (HTTP $code)"
            else -> "refused by the server (HTTP $code)"
        }
    }

    /** The fetch failed with [error]. */
    data class Failed(val error: String) : DictionaryFetch {
        override fun render(): String = "failed ($error)"
    }

    /** A short human-readable description of this outcome. */
    fun render(): String

    companion object {
        /**
         * The only HTTP code [Refused.render] treats specially.
         */
        const val NOT_FOUND: Int = 404
    }
}
