package dev.landarex.core.voice

import java.util.Locale

/**
 * The wake listener's own journal lines, composed as plain text.
 */
object WakeJournal {
    fun armed(): String = "wake word listener armed (\"фиона\")"

    const val DISARMED = "wake word listener disarmed"

    const val FULL_NOT_BUILT = "the full vocabulary could not be built"

    /**
     * The vocabulary's own journal sentence, with the optional exception text appended in parentheses.
     */
    fun recogniser(vocabulary: WakeVocabulary, exception: String? = null): String {
        // With no exception text the sentence ends at the vocabulary's journal, without empty
        // parentheses.
        val suffix = exception?.let { " ($it)" } ?: ""
        return "wake word recogniser: ${vocabulary.journal}$suffix"
    }

    fun wake(wake: WakeDecision.Wake): String =
        "wake word heard (confidence ${confidence(wake.confidence)}); opening a voice session"

    /**
     * The full vocabulary fell behind: decoding took [WakeKeepUp.Window.decodeNanos] for
     * [WakeKeepUp.Window.audioNanos] of audio.
     */
    fun fellBehind(window: WakeKeepUp.Window): String =
        "the full vocabulary fell behind: ${seconds(window.decodeNanos)} s decoding " +
            "for ${seconds(window.audioNanos)} s of audio"

    /**
     * The total is alone plus belowBar. The bar prints with two decimals and confidences with
     * three, all in Locale.ROOT so the separator is always a dot.
     */
    fun nearWakes(alone: Int, belowBar: Int, highestConfidence: Double, bar: Double): String =
        "wake word near wakes: ${alone + belowBar} " +
            "(${NearWakeReason.NOT_ALONE.journal} $alone, ${NearWakeReason.BELOW_THE_BAR.journal} $belowBar; " +
            "highest confidence ${confidence(highestConfidence)}, bar ${String.format(Locale.ROOT, "%.2f", bar)})"

    private fun confidence(value: Double): String = String.format(Locale.ROOT, "%.3f", value)

    /**
     * For example, 1_500_000_000 ns prints as "1.5", and 40_000_000 ns prints as "0.0".
     */
    private fun seconds(nanos: Long): String = String.format(Locale.ROOT, "%.1f", nanos / 1_000_000_000.0)
}
