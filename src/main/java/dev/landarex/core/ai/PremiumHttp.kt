package dev.landarex.core.ai

/**
 * Outcome of a premium HTTP request: an answer with status and body, or no answer at all.
 */
sealed interface PremiumHttp {
    class Answer(val status: Int, val body: ByteArray) : PremiumHttp {
        /**
         * Decoded as UTF-8 again on each read.
         */
        val text: String get() = body.toString(Charsets.UTF_8)

        /**
         * Only the status is printed, so the body never reaches logs.
         */
        override fun toString() = "Answer($status)"
    }

    /** The request got no HTTP answer; [why] says why. */
    data class NoAnswer(val why: String) : PremiumHttp
}
