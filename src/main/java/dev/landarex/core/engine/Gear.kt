package dev.landarex.core.engine

/**
 * The selector position.
 */
enum class Gear { P, R, N, D, UNKNOWN;

    /**
     * A null code also maps to UNKNOWN, so a missing reading is never taken as Park.
     */
    companion object {
        /**
         * Map the raw selector code to a [Gear]: 1–4 are P, R, N, D; unknown or absent
         * codes give [UNKNOWN].
         */
        fun fromCar(code: Int?): Gear = when (code) {
            1 -> P
            2 -> R
            3 -> N
            4 -> D
            else -> UNKNOWN
        }
    }
}
