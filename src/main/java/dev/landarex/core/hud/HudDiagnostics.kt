/*
 * Holds a read-only snapshot of HUD state covering channel A, channel B and both input sources,
 * and turns it into a plain-text report. The values are fixed at construction and render only
 * reads them, so calling it again on the same instance gives the same text. The report has a fixed
 * line order, so two snapshots can be compared line by line.
 */
package dev.landarex.core.hud

/** A point-in-time picture of the HUD state. */
data class HudDiagnostics(
    val status: HudStatus,
    val userEnabled: Boolean,
    // -- channel A --
    /** True when the gateway package is present. Null when not looked for yet. */
    val gatewayPackagePresent: Boolean?,
    val gatewayComponent: String?,
    val lastBindResult: String?,
    val lastOpenResult: String?,
    val verdictFirmware: String?,
    val verdictAtMillis: Long?,
    val framesSent: Long,
    val lastFrameAtMillis: Long?,
    val lastResultCode: Int?,
    val nonZeroResults: Long,
    val clearFramesSent: Long,
    val reconnects: Long,
    val encodeFailures: Long,
    // -- channel B --
    val channelBCapable: Boolean,
    val channelBReceiver: String?,
    val channelBFrames: Long,
    val channelBStops: Long,
    // -- both sources --
    val screenSourceState: String,
    val notificationSourceState: String,
    val guidanceActive: Boolean,
    val lastEndReason: GuidanceEndReason?,
    /** Other packages seen feeding the HUD. */
    val otherHudFeeders: List<String>,
    val journal: List<ManoeuvreTransition>,
) {
    /**
     * Writes one line per group in a fixed order. Null strings print as "-", a null timestamp
     * prints as 0 and a null result code prints as -1, so every line keeps its shape whichever
     * fields are filled.
     */
    fun render(): String = buildString {
        appendLine("== HUD (spec 04) ==")
        appendLine("status: $status (enabled=$userEnabled)")
        // A null presence value has two wordings, chosen by userEnabled. For example, null with
        // userEnabled false says the lookup was skipped because the display is switched off.
        appendLine(
            "channel A: ${
                when (gatewayPackagePresent) {
                    true -> "gateway package present"
                    false -> "no gateway package"
                    null -> if (userEnabled) "not looked for yet (the capability survey reports the package itself)"
                    else "not looked for, because the head-up display is switched off (the capability survey reports the package itself)"
                }
            }"
        )
        appendLine("gateway component: ${gatewayComponent ?: "-"}")
        appendLine("last bind: ${lastBindResult ?: "-"}")
        appendLine("last open-service: ${lastOpenResult ?: "-"}")
        appendLine(
            "verdict: firmware=${verdictFirmware ?: "-"} at=${verdictAtMillis ?: 0}"
        )
        appendLine(
            "frames: $framesSent clears=$clearFramesSent reconnects=$reconnects " +
                "encode-failures=$encodeFailures"
        )
        // A null result code prints -1 rather than 0, so a missing code is not read as a zero
        // result.
        appendLine(
            "last frame at: ${lastFrameAtMillis ?: 0} result=${lastResultCode ?: -1} " +
                "non-zero=$nonZeroResults"
        )
        appendLine(
            "channel B: capable=$channelBCapable receiver=${channelBReceiver ?: "-"} " +
                "frames=$channelBFrames stops=$channelBStops"
        )
        appendLine("screen source: $screenSourceState")
        appendLine("notification source: $notificationSourceState")
        appendLine("guidance active: $guidanceActive lastEnd=${lastEndReason ?: "-"}")
        // An empty list prints "none seen" instead of leaving the value blank.
        appendLine(
            "other HUD feeders: ${
                if (otherHudFeeders.isEmpty()) "none seen" else otherHudFeeders.joinToString(", ")
            }"
        )
        appendLine("manoeuvre journal (changes only, no route content):")
        // Each journal entry becomes one line through toLine, indented two spaces, and an empty
        // journal prints "(none)" under the heading.
        if (journal.isEmpty()) {
            appendLine("  (none)")
        } else {
            journal.forEach { appendLine("  ${it.toLine()}") }
        }
    }
}
