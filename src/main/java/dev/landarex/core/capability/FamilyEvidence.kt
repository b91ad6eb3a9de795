package dev.landarex.core.capability

import dev.landarex.core.absence.AbsenceVerdict

/**
 * The rollup of one parameter family's evidence.
 *
 * [everAnswered] tells a family that has never answered apart from one that answered at least once
 * (it has a [lastHealthyAtMillis]).
 */
data class FamilyEvidence(
    val verdict: AbsenceVerdict = AbsenceVerdict.Present,
    val lastHealthyAtMillis: Long? = null,
    val observations: Int = 0,
) {
    /**
     * Only a recorded healthy time counts, so observations above zero without one still read as
     * never answered.
     */
    val everAnswered: Boolean get() = lastHealthyAtMillis != null
}
