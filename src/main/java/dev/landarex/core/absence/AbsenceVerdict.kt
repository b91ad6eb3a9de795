package dev.landarex.core.absence

/** What one shape observation is worth, in terms of how sure we can be of absence. */
sealed interface AbsenceVerdict {

    /** A shape that cannot be family absence. */
    data object Present : AbsenceVerdict

    /**
     * A full-link error next to a working alternative: absence is only confirmed if this shape is
     * seen again after a [FamilyAbsence.MIN_GAP_MS] gap within [FamilyAbsence.CANDIDATE_STALE_MS].
     */
    data class Candidate(val firstSeenMillis: Long) : AbsenceVerdict

    /** Confidence crossed: the family is treated as absent. */
    data class Absent(val confirmedAtMillis: Long) : AbsenceVerdict
}
