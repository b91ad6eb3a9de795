package dev.landarex.core.charging

/**
 * The catch-up pass's classification of one session boundary.
 */
sealed interface CatchUpVerdict {
    /** SOC rose: treat the rise as charge. */
    data class Charge(val riseSocPercent: Double, val why: String) : CatchUpVerdict

    /** SOC did not rise: no charge. */
    data class NoCharge(val why: String) : CatchUpVerdict

    /** Leave the decision to the live path rather than double-counting. */
    data class DeferToLivePath(val why: String) : CatchUpVerdict

    /** Not enough information to call it either way. */
    data class Inconclusive(val why: String) : CatchUpVerdict
}
