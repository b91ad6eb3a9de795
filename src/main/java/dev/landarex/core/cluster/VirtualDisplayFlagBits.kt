package dev.landarex.core.cluster

/**
 * The `VirtualDisplay` flag bits the transport works with.
 *
 * Kept separate from [VirtualDisplayFlags] so a bit can be *named* without the bit
 * being one the transport tries.
 */
object VirtualDisplayFlagBits {
    /**
     * Each value is one distinct bit; describe and the masks below rely on that.
     */
    const val PUBLIC = 1
    const val PRESENTATION = 2
    const val OWN_CONTENT_ONLY = 8
    const val AUTO_MIRROR = 16
    const val SUPPORTS_TOUCH = 64
    const val DESTROY_CONTENT_ON_REMOVAL = 256

    /** The private-display base word (322). */
    const val MEASURED_BASE =
        PRESENTATION or SUPPORTS_TOUCH or DESTROY_CONTENT_ON_REMOVAL

    /**
     * This order sets the order of names in describe's output, e.g. 322 gives
     * "PRESENTATION|SUPPORTS_TOUCH|DESTROY_CONTENT_ON_REMOVAL".
     */
    private val NAMES = listOf(
        PUBLIC to "PUBLIC",
        PRESENTATION to "PRESENTATION",
        OWN_CONTENT_ONLY to "OWN_CONTENT_ONLY",
        AUTO_MIRROR to "AUTO_MIRROR",
        SUPPORTS_TOUCH to "SUPPORTS_TOUCH",
        DESTROY_CONTENT_ON_REMOVAL to "DESTROY_CONTENT_ON_REMOVAL",
    )

    /** Names the set bits joined by `|`, with any unnamed bits reported as a number. */
    fun describe(bits: Int): String {
        val set = NAMES.filter { (bit, _) -> bits and bit != 0 }
        // Clears every named bit. For 327 (323 or 4), only unknown = 4 is left, reported as
        // "unknown bits 4"; 0 yields "none".
        val unknown = bits and NAMES.fold(0) { acc, (bit, _) -> acc or bit }.inv()
        return (set.map { it.second } + if (unknown != 0) listOf("unknown bits $unknown") else emptyList())
            .ifEmpty { listOf("none") }
            .joinToString("|")
    }
}
