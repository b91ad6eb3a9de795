package dev.landarex.core.translate

/** What sampling a label found: its background, its ink and where that ink sits. */
data class LabelSample(
    val background: Int,
    val ink: Int?,
    /** Where the ink sits. */
    val inkExtent: PxRect?,
    val room: PxRect? = null,
    /** How many ink runs [ink] was cut from. */
    val inkLines: Int = 1,
    /** The label's line pitch, when known. */
    val linePitch: Int? = null,
    /** The label reaches outside the capture. */
    val runsPast: Boolean = false,
    val plain: PxRect? = null,
    /** A texture crosses the label. */
    val overTexture: Boolean = false,
)
