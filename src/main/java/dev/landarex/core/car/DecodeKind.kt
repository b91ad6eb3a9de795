package dev.landarex.core.car

/**
 * How to turn a raw binder response into a number. Chosen by the caller per field, never inferred from a value.
 */
sealed interface DecodeKind {

    /** The kind's fixed round-trip envelope, or null if its readable range is the caller's to supply. */
    val kindEnvelope: ClosedFloatingPointRange<Double>? get() = null

    /** Signed 32-bit integer taken as-is. */
    data object RawInt : DecodeKind

    /** Value is `int * scale`. */
    data class ScaledInt(val scale: Double) : DecodeKind

    /** A 0–100 percent. */
    data object Percent : DecodeKind {
        /**
         * Percent rejects values outside 0..100 even when the caller passes no range.
         */
        override val kindEnvelope: ClosedFloatingPointRange<Double> = 0.0..100.0
    }

    /** A whole-degree temperature, Celsius. */
    data object TempC : DecodeKind {
        /**
         * Both temperature kinds share this envelope, and it is checked after the offset is
         * removed. For example, a raw 120 under TempCOffset40 decodes to 80 and passes, while 121
         * is rejected.
         */
        override val kindEnvelope: ClosedFloatingPointRange<Double> = PLAUSIBLE_TEMP_C
    }

    /** A Celsius reading sent with a +40 offset. */
    data object TempCOffset40 : DecodeKind {
        override val kindEnvelope: ClosedFloatingPointRange<Double> = PLAUSIBLE_TEMP_C
    }

    /** Pressure in kPa. */
    data object KPa : DecodeKind

    /** Small-integer enumeration; kept integral, never scaled. */
    data object EnumInt : DecodeKind

    /** The 32-bit word holds an IEEE-754 float's bits. */
    data object Float32 : DecodeKind

    /**
     * Private, so the envelope is reachable only through kindEnvelope.
     */
    private companion object {
        /** A shared round-trip envelope for the car's temperature readings. */
        val PLAUSIBLE_TEMP_C = -50.0..80.0
    }
}
