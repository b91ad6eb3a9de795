package dev.landarex.core.cluster

/**
 * The vendor compositor that maps content to the cluster's layout: the service-manager names it
 * may be registered under, and the reason given when it is not registered.
 */
object Compositor {
    /**
     * The service-manager names looked for, any one of which is the compositor.
     * TODO(present): the names were not found in the tree; confirm them on a car.
     */
    val SERVICE_NAMES: List<String> = listOf("clustercompositor", "instrumentcompositor")

    /** Why a projection-mode command could not be delivered: no compositor is registered. */
    const val NOT_REGISTERED_REASON: String =
        "the vendor compositor is not registered with the service manager on this head unit"
}
