package dev.landarex.core.present

/**
 * Each motor's share of total motor drive.
 */
sealed interface MotorSplit {
    /** No drive to split between the motors. */
    data object Idle : MotorSplit

    /** Front/rear shares, in whole percent. */
    data class Share(val frontPercent: Int, val rearPercent: Int) : MotorSplit
}
