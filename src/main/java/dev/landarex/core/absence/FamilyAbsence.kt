package dev.landarex.core.absence

/**
 * The absence gate.
 *
 * A single negative observation never ratifies absence: a `Candidate` only becomes `Absent` once
 * the same shape is seen again at least [MIN_GAP_MS] later, and no more than
 * [CANDIDATE_STALE_MS] after the candidate was raised.
 *
 * Invariants:
 * - `UNDECIDED` leaves the stored verdict untouched, so it can neither raise a candidate nor
 *   overwrite one;
 * - `Absent` is never overwritten by a further full-link error.
 *
 * Kept pure (instants in, verdict out) so the whole state machine can be driven by hand-built
 * shapes instead of a device.
 */
internal object FamilyAbsence {
    /** How long a candidate stays usable; an older one is restarted instead of confirmed. */
    const val CANDIDATE_STALE_MS: Long = 7L * 24 * 60 * 60 * 1000

    /** The minimum spacing between two observations of the same shape before absence is confirmed. */
    const val MIN_GAP_MS: Long = 10L * 60 * 1000

    /** How long a memoisable verdict may be re-used instead of probing again. */
    const val MEMOISE_MS: Long = 30_000L

    /**
     * Folds one shape observation into the stored verdict [previous] and returns the new one.
     */
    fun observe(
        previous: AbsenceVerdict,
        signature: FamilySignature,
        nowMillis: Long,
    ): AbsenceVerdict =
        when (signature) {
            // Nothing decided: keep what was stored.
            FamilySignature.UNDECIDED -> previous
            // A healthy shape resets any stored verdict to Present, Absent included, so only a
            // healthy read can undo ratification.
            FamilySignature.HEALTHY -> AbsenceVerdict.Present
            FamilySignature.FULL_LINK_ERROR_WITH_ALTERNATIVE_OK -> when (previous) {
                // Ratification is never undone here.
                is AbsenceVerdict.Absent -> previous
                // A first sighting only raises a candidate, timed from this observation.
                AbsenceVerdict.Present -> AbsenceVerdict.Candidate(nowMillis)
                is AbsenceVerdict.Candidate -> {
                    // For example, a candidate raised at 0 and seen again at 600_000 ms becomes
                    // Absent; seen again at 300_000 ms it stays a Candidate.
                    val gap = nowMillis - previous.firstSeenMillis
                    when {
                        // The candidate is stale: start over from now.
                        gap > CANDIDATE_STALE_MS -> AbsenceVerdict.Candidate(nowMillis)
                        // Both bounds are inclusive: a gap of exactly MIN_GAP_MS or exactly
                        // CANDIDATE_STALE_MS confirms, and a negative gap keeps the candidate.
                        gap >= MIN_GAP_MS -> AbsenceVerdict.Absent(nowMillis)
                        else -> previous
                    }
                }
            }
        }

    /**
     * Whether [verdict] may be served in place of a real read. A `Candidate` never is, so every
     * consultation while one is pending probes again.
     */
    fun mayMemoise(verdict: AbsenceVerdict): Boolean =
        verdict !is AbsenceVerdict.Candidate

    /** Whether [verdict] means the family is to be treated as absent. */
    fun behaveAsAbsent(verdict: AbsenceVerdict): Boolean =
        verdict is AbsenceVerdict.Absent
}
