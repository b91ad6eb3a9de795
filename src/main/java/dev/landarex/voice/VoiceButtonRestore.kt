package dev.landarex.voice

/**
 * Restores the car's voice assistant on the button when it had been on. The restore
 * itself is injected, so one test drives every answer.
 */
class VoiceButtonRestore(
    /** True when the button held the car's voice assistant before. */
    private val wasOn: () -> Boolean,
    /** Called when the restore settles, that is on any outcome but [Outcome.NOT_YET]. */
    private val settled: () -> Unit,
) {

    /** How one restore attempt ended, with a line describing it. */
    enum class Outcome(val line: String) {
        /** The car's assistant was restored. */
        RESTORED("the car's assistant restored (spec 21 R-AI136)"),

        /** It was on, but nothing had been captured to restore. */
        NOTHING_CAPTURED("was on, nothing captured to restore (spec 21 R-AI136)"),

        /** The restore was not taken yet; it is tried again later, so nothing settles. */
        NOT_YET("restore not taken yet, tried again when the helper is up (spec 21 R-AI136)"),
    }

    /**
     * Runs [restore] if the button was on, otherwise returns null. True maps to
     * [Outcome.RESTORED], false to [Outcome.NOT_YET] and null to [Outcome.NOTHING_CAPTURED].
     */
    suspend fun run(restore: suspend () -> Boolean?): Outcome? {
        // When it was off, restore is never called and settled never fires.
        if (!wasOn()) return null
        val outcome = when (restore()) {
            true -> Outcome.RESTORED
            false -> Outcome.NOT_YET
            null -> Outcome.NOTHING_CAPTURED
        }
        // NOT_YET leaves settled uncalled so a later run can try again; each other outcome calls
        // settled once per run.
        if (outcome != Outcome.NOT_YET) settled()
        return outcome
    }
}
