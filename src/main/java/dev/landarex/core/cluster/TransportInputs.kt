package dev.landarex.core.cluster

/**
 * Every signal the dispatcher needs to make a decision. All but the first two inputs
 * have defaults, so callers can set just the ones they care about.
 */
data class TransportInputs(
    val appProcessSeesCluster: Boolean?,
    val privilegedSeesCluster: Boolean,
    val freeform: FreeformEvidence = FreeformEvidence(),
    val bootCount: Int = 0,
    val overlayOpGranted: Boolean = false,
    val needsAccessibilityVisibility: Boolean = false,
    /** Explicit transport preference, or null when none is set. */
    val preferred: ClusterTransport? = null,
)
