package dev.landarex.core.safety

import dev.landarex.core.car.WriteOutcome
import kotlin.math.abs

/**
 * Infers from position readings whether a motion write actually took effect.
 *
 * How each family maps its target into a comparable scalar:
 *
 * - [CommandFamily.DOOR_LOCK] passes the param through.
 * - [CommandFamily.WINDOW_POSITION] passes through only when the param is 0..100.
 * - All other families return null.
 */
object PositionVerifier {

    /** A scalar change at or under this is treated as no movement. */
    const val MOVEMENT_EPSILON = 1.0

    /**
     * Maps a family and its wire param to the comparable target scalar, or null when [family] has no
     * comparable scalar or the param is out of range.
     */
    fun comparableTarget(family: CommandFamily, param: Int): Double? = when (family) {
        CommandFamily.DOOR_LOCK -> param.toDouble()
        // An out-of-range window param gets no comparable target: 150 yields null.
        CommandFamily.WINDOW_POSITION -> param.takeIf { it in 0..100 }?.toDouble()
        else -> null
    }

    /**
     * Infer acceptance from a motion write. Only [WriteOutcome.REAL] writes carry interpretable
     * readings; anything else, or a missing [standing] or [pre] value, yields NO_EVIDENCE.
     * When [post] is known: a [post] within epsilon of [standing] is NO_EVIDENCE, and a [post] within
     * epsilon of [pre] is CONFIRMED. Otherwise the verdict is CONFIRMED when [pre] and [standing]
     * differ by more than epsilon, and CONTRADICTED when they do not.
     */
    fun verify(outcome: WriteOutcome, standing: Double?, pre: Double?, post: Double?): Verification {
        if (outcome != WriteOutcome.REAL) return Verification.NO_EVIDENCE
        if (standing == null || pre == null) return Verification.NO_EVIDENCE

        if (post != null) {
            // Checked before the pre comparison, so standing 50, pre 50, post 50 is NO_EVIDENCE,
            // not CONFIRMED. Both bounds are inclusive.
            if (abs(standing - post) <= MOVEMENT_EPSILON) return Verification.NO_EVIDENCE
            if (abs(pre - post) <= MOVEMENT_EPSILON) return Verification.CONFIRMED
        }
        // Reached when post is null or far from both: standing 0, pre 40 gives CONFIRMED; standing
        // 0, pre 0.5 gives CONTRADICTED.
        return if (abs(pre - standing) > MOVEMENT_EPSILON) Verification.CONFIRMED else Verification.CONTRADICTED
    }
}
