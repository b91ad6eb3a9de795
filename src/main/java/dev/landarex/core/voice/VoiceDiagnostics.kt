package dev.landarex.core.voice

import dev.landarex.core.cluster.JournalEntry

/**
 * State of the voice feature, rendered as a plain-text diagnostics block.
 *
 * Sessions are kept across restarts.
 */
data class VoiceDiagnostics(
    val enabled: Boolean,
    val modelPresent: Boolean,
    val triggerKeyCode: Int,
    /** Last steering-wheel key the filter saw, or null if none has arrived. */
    val lastWheelKeySeen: Int?,
    /** Session lines, oldest first. */
    val sessions: List<String>,
    /** The last direct-capture probe, or null when it has not run in this process. */
    val lastProbe: MicProbeResult? = null,
    /** Epoch seconds of [lastProbe]. */
    val lastProbeAtSeconds: Long? = null,
    /** Null until the speech engines have been surveyed in this process. */
    val speech: EngineSurvey? = null,
    /** Null until the clip set has been looked at in this process. */
    val clips: ClipSetFacts? = null,
    /** Summary of the Armenian hearing files, or null when there is none to show. */
    val armenianHearing: String? = null,
) {
    fun render(): String = buildString {
        appendLine("== voice (spec 05 R-V8) ==")
        appendLine("feature: ${if (enabled) "on" else "off"}")
        appendLine("recognition model present: $modelPresent")
        // Unlike the other fields, this line is left out entirely when there is nothing to show.
        armenianHearing?.let { appendLine("armenian hearing files: $it") }
        appendLine("trigger key code: $triggerKeyCode")
        appendLine("last steering-wheel key the filter saw: ${lastWheelKeySeen ?: "none"}")
        append("direct-capture probe, last result: ")
        // Both the result and its time are needed; if either is missing the line reads "not run in
        // this process".
        if (lastProbe != null && lastProbeAtSeconds != null) {
            appendLine(
                "${VoiceRoute.probeWord(lastProbe)} at " +
                    "${JournalEntry.formatSeconds(lastProbeAtSeconds)}",
            )
        } else {
            appendLine("not run in this process")
        }
        appendLine("speech engines (R-V33):")
        if (speech == null) {
            appendLine("  not surveyed in this process")
        } else {
            for (line in speech.renderTable()) appendLine("  $line")
            // Plans are listed only after the engines are surveyed, one line per surveyed language
            // in SURVEYED order.
            appendLine("speech output chosen (R-V34):")
            // Prefer the plan from the clip set; fall back to the ladder's default plan.
            for (language in SpeechLanguage.SURVEYED) {
                val plan = clips?.plan(language, speech) ?: SpeechLadder.plan(language, speech)
                appendLine("  ${plan.render()}")
            }
        }
        // A null clip set prints "not looked at", and the plans above then come from the ladder
        // alone.
        appendLine("russian clips (R-V39): ${clips?.render() ?: "not looked at"}")
        appendLine("recent sessions (oldest first, kept across restarts, no location or identifier):")
        // With no sessions, a placeholder line is printed so the block never ends on a bare
        // heading.
        if (sessions.isEmpty()) appendLine("  (no voice session yet)") else sessions.forEach { appendLine("  $it") }
    }
}
