package dev.landarex.core.car

/**
 * Pure decoding of a classified reading into a value, kept free of binder calls so it is testable on its own.
 */
object Decoder {

    /**
     * Decode one reading.
     *
     * @param range the field's readable range. When null, the value is still bounded by its [DecodeKind]'s
     *   envelope, if the kind has one.
     */
    fun decode(
        kind: DecodeKind,
        outcome: ReadOutcome,
        range: ClosedFloatingPointRange<Double>? = null,
    ): Decoded = when (outcome) {
        // Each Rejected outcome carries the sentinel word the classifier matched, with status 0
        // because the transport succeeded. NotInitialised has no single word, since either 0xFFFFF
        // or a float pattern can produce it.
        ReadOutcome.AbsentOnThisCar -> Decoded.Rejected(RejectReason.ABSENT_ON_THIS_CAR, 0xFFFF, 0)
        ReadOutcome.NotInitialised -> Decoded.Rejected(RejectReason.NOT_INITIALISED, null, 0)
        ReadOutcome.WrongTransactionCode -> Decoded.Rejected(RejectReason.WRONG_TRANSACTION_CODE, -10013, 0)
        ReadOutcome.WrongDirection -> Decoded.Rejected(RejectReason.WRONG_DIRECTION, -10011, 0)
        ReadOutcome.NotANumber -> Decoded.Rejected(RejectReason.NOT_A_NUMBER, null, 0)
        is ReadOutcome.Transient ->
            Decoded.Rejected(RejectReason.TRANSPORT_ERROR, null, outcome.status)

        is ReadOutcome.Reading -> decodeWord(kind, outcome.word, range)
    }

    /**
     * No sentinel filtering happens here. Under RawInt, a word of 0xFFFF decodes to 65535.
     */
    fun decodeWord(
        kind: DecodeKind,
        word: Int,
        range: ClosedFloatingPointRange<Double>? = null,
    ): Decoded {
        // A ScaledInt with scale 0.1 turns a word of 235 into 23.5.
        val value: Double = when (kind) {
            // Whole-number kinds are taken as-is.
            DecodeKind.RawInt, DecodeKind.EnumInt, DecodeKind.KPa -> word.toDouble()

            // A scaled-int kind multiplies by its scale.
            is DecodeKind.ScaledInt -> word * kind.scale

            // Natural units; a temperature keeps its Celsius.
            DecodeKind.Percent, DecodeKind.TempC -> word.toDouble()

            // Remove the +40 offset.
            DecodeKind.TempCOffset40 -> word - 40.0

            // Reinterpret the raw word's bits; does not cast the value.
            DecodeKind.Float32 -> Float.fromBits(word).toDouble()
        }

        // A non-finite value is never accepted.
        if (value.isNaN() || value.isInfinite()) return Decoded.Rejected(RejectReason.NOT_A_NUMBER, word, 0)

        // Both the kind's envelope and the caller's range must hold. A range can narrow the
        // envelope but never widen it, so Percent with range 0..200 still rejects 150.
        val bounds = kind.kindEnvelope
        if (bounds != null && value !in bounds) return Decoded.Rejected(RejectReason.OUT_OF_ENVELOPE, word, 0)
        if (range != null && value !in range) return Decoded.Rejected(RejectReason.OUT_OF_ENVELOPE, word, 0)

        return Decoded.Value(value, word)
    }
}
