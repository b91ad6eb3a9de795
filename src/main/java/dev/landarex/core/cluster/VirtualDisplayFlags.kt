package dev.landarex.core.cluster

/** The `VirtualDisplay` flag word the direct transport tries. */
enum class VirtualDisplayFlags(
    val bits: Int,
    /** Whether AccessibilityService can see a window on a display created with this set. */
    val accessibilityCanSee: Boolean,
) {
    /** Base 322 with PUBLIC enabled (323). */
    PUBLIC(VirtualDisplayFlagBits.MEASURED_BASE or VirtualDisplayFlagBits.PUBLIC, accessibilityCanSee = true),

    /** 322 — accessibility cannot see anything projected onto it. */
    PRIVATE(VirtualDisplayFlagBits.MEASURED_BASE, accessibilityCanSee = false),
    ;

    /**
     * PUBLIC yields "public (323 =
     * PUBLIC|PRESENTATION|SUPPORTS_TOUCH|DESTROY_CONTENT_ON_REMOVAL)".
     */
    fun describe(): String =
        "${name.lowercase()} ($bits = ${VirtualDisplayFlagBits.describe(bits)})"
}
