/*
 * Renders how a session reached the microphone as one line. The line holds the path word, a marker
 * when a debug build forced the choice, and the probe result with its timing when a probe ran. It
 * ends with the panel host and each fallback in list order. The panel defaults to what
 * VoicePathRules.panelFor gives for the path, so callers pass it only to override that.
 */
package dev.landarex.core.voice

/**
 * How a session reached the microphone and where its panel was drawn, rendered as one line.
 */
data class VoiceRoute(
    val path: VoiceMicPath,
    val probe: MicProbeResult = MicProbeResult.NOT_RUN,
    val probeMillis: Long? = null,
    /** The choice was overridden by a debug build. */
    val forced: Boolean = false,
    /** Where the question was drawn. */
    val panel: VoicePanelHost = VoicePathRules.panelFor(path),
    /** Fallbacks taken during the session. */
    val fallbacks: List<VoicePathFallback> = emptyList(),
) {
    fun render(): String = buildString {
        append("path ").append(pathWord(path))
        if (forced) append(" (forced, debug build)")
        // A probe left at NOT_RUN adds no parenthesis at all, so probeWord's "not run" never
        // reaches this line.
        if (probe != MicProbeResult.NOT_RUN) {
            append(" (probe ").append(probeWord(probe))
            // The timing is printed only inside the probe parenthesis, so probeMillis set without
            // a run probe is dropped; SILENCED with 42 gives " (probe silenced in 42 ms)".
            probeMillis?.let { append(" in ").append(it).append(" ms") }
            append(')')
        }
        append(", panel ").append(panelWord(panel))
        // Each fallback adds a comma and its phrase in list order, duplicates included; an empty
        // list adds nothing. For example, APP_OPEN, forced, with panel IN_APP renders "path app
        // open (forced, debug build), panel in the app".
        for (fallback in fallbacks) append(", ").append(fallbackWord(fallback))
    }

    companion object {
        /**
         * Each when lists every constant with no else, so a new constant in its type stops
         * compilation here until it is given a word.
         */
        fun pathWord(path: VoiceMicPath): String = when (path) {
            VoiceMicPath.APP_OPEN -> "app open"
            VoiceMicPath.SESSION_ACTIVITY -> "session activity"
            VoiceMicPath.DIRECT -> "direct"
        }

        fun captureWord(capture: CaptureObservation): String = when (capture) {
            CaptureObservation.NOT_SILENCED -> "not silenced"
            CaptureObservation.SILENCED -> "silenced"
            CaptureObservation.NOT_LISTED -> "not listed"
            CaptureObservation.SILENCED_BRIEFLY -> "silenced briefly, not long enough to end the session"
        }

        fun probeWord(probe: MicProbeResult): String = when (probe) {
            MicProbeResult.NOT_SILENCED -> "not silenced"
            MicProbeResult.SILENCED -> "silenced"
            MicProbeResult.NOT_LISTED -> "not listed by the platform"
            MicProbeResult.OPEN_FAILED -> "could not open the microphone"
            MicProbeResult.NO_PERMISSION -> "no microphone permission"
            MicProbeResult.NOT_RUN -> "not run"
        }

        private fun panelWord(host: VoicePanelHost): String = when (host) {
            VoicePanelHost.SESSION_ACTIVITY -> "in the session activity"
            VoicePanelHost.KEY_SERVICE_WINDOW -> "in the key service's window"
            VoicePanelHost.IN_APP -> "in the app"
            VoicePanelHost.NONE -> "none, spoken only"
        }

        private fun fallbackWord(fallback: VoicePathFallback): String = when (fallback) {
            VoicePathFallback.HOST_NEVER_SHOWN ->
                "the session activity never came up, no silenced capture was opened"
            VoicePathFallback.HOST_LATE_ACCEPTED ->
                "the session activity came up late and took over"
            VoicePathFallback.ACTIVITY_NOT_SHOWN ->
                "the session activity did not come up, ran directly"
            VoicePathFallback.MIC_SERVICE_REFUSED ->
                "the microphone service was refused"
            VoicePathFallback.HOST_STEPPED_ASIDE ->
                "the session activity stepped aside once the microphone service held the microphone"
            VoicePathFallback.PANEL_CLOSED_EARLY ->
                "the panel closed before the session ended"
            VoicePathFallback.MOVED_TO_DEFAULT_DISPLAY ->
                "the session host was moved to the default display"
        }
    }
}
