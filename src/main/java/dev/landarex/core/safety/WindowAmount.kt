package dev.landarex.core.safety

/**
 * How far a side window opens: one of the fixed window commands, or an exact
 * percentage.
 */
sealed interface WindowAmount {
    /** The window's opening, on the 0..100 scale. */
    val opening: Int

    /** The window command this amount is sent as, or null if it has none. */
    val command: Int?

    /** Whether this amount opens the window at all. */
    val opens: Boolean

    data object Close : WindowAmount {
        override val opening = 0
        /**
         * 2 is a value SpeedGate treats as close or stop, so a close is never speed-gated.
         */
        override val command: Int = 2
        override val opens = false
    }

    data object Half : WindowAmount {
        override val opening = 50
        override val command: Int = 4
        override val opens = true
    }

    data object Full : WindowAmount {
        override val opening = 100
        override val command: Int = 1
        override val opens = true
    }

    data object Vent : WindowAmount {
        /**
         * 10 equals Percent.MIN_PERCENT.
         */
        override val opening = 10
        override val command: Int = 5
        override val opens = true
    }

    /**
     * An exact opening of [MIN_PERCENT]..[MAX_PERCENT] percent. It has no
     * window command.
     */
    data class Percent(val percent: Int) : WindowAmount {
        init {
            // Values under 10 are rejected, so Percent(0) throws. Closing goes through Close,
            // which keeps opens true for every Percent.
            require(percent in MIN_PERCENT..MAX_PERCENT) { "a window opens by $MIN_PERCENT..$MAX_PERCENT %" }
        }

        override val opening get() = percent
        override val command: Int? = null
        override val opens = true

        companion object {
            const val MIN_PERCENT = 10
            const val MAX_PERCENT = 100
        }
    }
}
