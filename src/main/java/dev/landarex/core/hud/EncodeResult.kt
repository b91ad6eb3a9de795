package dev.landarex.core.hud

/** Outcome of encoding a HUD payload: the encoded bytes, or the size of a payload that was too large. */
sealed interface EncodeResult {
    /**
     * The encoded payload. [droppedSpeedSign] is true when the speed-sign entry was left out.
     */
    data class Encoded(
        val bytes: ByteArray,
        val droppedSpeedSign: Boolean = false,
        /** True when the [RoadLine] entry was left out. */
        val droppedRoadLine: Boolean = false,
    ) : EncodeResult

    /** The payload was too large; [encodedBytes] is its encoded size. */
    data class TooLarge(val encodedBytes: Int) : EncodeResult
}
