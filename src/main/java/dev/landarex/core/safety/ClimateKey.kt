package dev.landarex.core.safety

enum class ClimateKey(val wire: Int, val pressCode: Int, val stateCode: Int, val onState: Int, val offState: Int) {
    /**
     * The compressor's on and off states are 3 and 1, not 1 and 0 like the other keys.
     */
    COMPRESSOR(0, pressCode = 0x1E, stateCode = 0x04, onState = 3, offState = 1),

    VENTILATION(1, pressCode = 0x25, stateCode = 0x0D, onState = 1, offState = 0),

    /** On is state 1, off is state 0; state 3 means not available. */
    DUAL(2, pressCode = 0x24, stateCode = 0x0C, onState = 1, offState = 0);

    /** The state that [wanted] ([ON] or anything else for off) should leave the key in. */
    fun target(wanted: Int): Int = if (wanted == ON) onState else offState

    /** Only [DUAL] reports being not available. */
    fun unavailable(state: Int): Boolean = this == DUAL && state == DUAL_UNAVAILABLE

    companion object {
        const val SERVICE = "airconditioning"

        const val OFF = 0x00000000

        /**
         * Only this value asks for on; [target] treats every other value, not just [OFF], as off.
         */
        const val ON = 0x00000001

        /** Only the DUAL key ever reports this. */
        const val DUAL_UNAVAILABLE = 0x00000003

        /** Marker for no state. */
        const val NO_STATE = Int.MIN_VALUE // 0x80000000

        /** Returned in place of a state when the key is not supported. */
        const val NOT_SUPPORTED = Int.MIN_VALUE + 1 // 0x80000001

        /**
         * Null for a wire number that no key uses.
         */
        fun ofWire(wire: Int): ClimateKey? = entries.firstOrNull { it.wire == wire }
    }
}
