package dev.landarex.core.hud

/**
 * One projected frame. Plain JVM types only: the classified primitives plus the glyph bytes.
 *
 * [equals] is written by hand over the [glyphPng]/[speedLimitPng] arrays, and the class is not a
 * data class, because two frames carrying the same glyph bytes are the SAME frame while two
 * carrying different glyphs are not: structural array equality, which a data-class-generated
 * `equals` does not give you.
 */
class HudFrame(
    /** Field 28: the arrow id; must be one of [HudArrow.PERMITTED]. */
    val arrow: Int,
    /** Glyph image bytes; null when the arrow alone is being sent. */
    val glyphPng: ByteArray?,
    /** Metres to the next manoeuvre; null when unknown. */
    val distanceMetres: Int?,
    /** Road text line. */
    val roadLine: String?,
    /** Arrival text. */
    val arrivalText: String?,
    /** Route progress. */
    val progress: Double,
    /** Speed limit in km/h; null when unknown. */
    val speedLimitKmh: Int?,
    /** Speed-limit sign image bytes; null when there is none. */
    val speedLimitPng: ByteArray?,
) {
    /**
     * A frame that fails this check is never constructed, so every HudFrame in use carries a
     * permitted arrow.
     */
    init {
        // Only arrow values from the permitted set are accepted.
        require(arrow in HudArrow.PERMITTED) {
            "field 28 was given $arrow, which is outside the tested vocabulary; the glass renders " +
                "anything else as a phantom left-turn chevron (R-H19)"
        }
    }

    /**
     * Nullable contentEquals counts two null arrays as equal but a null array and an empty array
     * as different.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is HudFrame &&
        arrow == other.arrow && glyphPng.contentEquals(other.glyphPng) &&
        distanceMetres == other.distanceMetres && roadLine == other.roadLine &&
        arrivalText == other.arrivalText && progress == other.progress &&
        speedLimitKmh == other.speedLimitKmh && speedLimitPng.contentEquals(other.speedLimitPng))

    /**
     * Arrays are hashed by content so that frames equal under equals also share a hash code.
     */
    override fun hashCode(): Int {
        var h = arrow * 31 + (glyphPng?.contentHashCode() ?: 0)
        // A null distance or limit adds -1, not 0, so a null value and a zero value hash
        // differently.
        h = h * 31 + (distanceMetres ?: -1)
        h = h * 31 + (roadLine?.hashCode() ?: 0)
        h = h * 31 + (arrivalText?.hashCode() ?: 0)
        h = h * 31 + progress.hashCode()
        h = h * 31 + (speedLimitKmh ?: -1)
        return h * 31 + (speedLimitPng?.contentHashCode() ?: 0)
    }

    /** For the diagnostic log: sizes and presence only, never the text itself. */
    override fun toString(): String =
        "HudFrame(arrow=$arrow, glyph=${glyphPng?.size ?: 0}B, d=$distanceMetres, " +
            "road=${roadLine?.length ?: 0}ch, arrival=${arrivalText != null}, " +
            "progress=$progress, limit=$speedLimitKmh, sign=${speedLimitPng?.size ?: 0}B)"
}
