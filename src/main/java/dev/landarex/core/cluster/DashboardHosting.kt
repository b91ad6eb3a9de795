package dev.landarex.core.cluster

/**
 * How the dashboard composition is hosted: in a window, or in the [ACTIVITY_CLASS] activity.
 */
enum class DashboardHosting {
    WINDOW,
    ACTIVITY,
    ;

    /**
     * ACTIVITY_CLASS must match the activity's fully qualified name if it moves.
     */
    companion object {
        /** The activity that hosts the composition in [ACTIVITY] mode. */
        const val ACTIVITY_CLASS: String = "dev.landarex.cluster.DashboardActivity"
    }
}
