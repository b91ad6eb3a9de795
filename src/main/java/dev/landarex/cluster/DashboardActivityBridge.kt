package dev.landarex.cluster

/**
 * Hands the [DashboardActivity] that the helper started on the cluster display over to the
 * dashboard page service waiting for it. Both live in the `:cluster` process; touched on the main
 * thread only.
 */
object DashboardActivityBridge {

    /** The side waiting for the activity. */
    interface Waiter {
        /** The activity came up and may take the page. */
        fun attached(activity: DashboardActivity)

        /** The activity that was handed over went away. */
        fun gone(evidence: String)
    }

    private var waiter: Waiter? = null

    /** The activity handed over last, while it lives. */
    private var current: DashboardActivity? = null

    /** Waits for the next activity; a later call replaces an earlier waiter. */
    fun expect(waiter: Waiter) {
        this.waiter = waiter
    }

    /** Ends the wait and forgets the activity handed over. */
    fun stopWaiting() {
        waiter = null
        current = null
    }

    /** Called by the activity once created; false when nobody waits for it. */
    internal fun arrived(activity: DashboardActivity): Boolean {
        val w = waiter ?: return false
        current = activity
        w.attached(activity)
        return true
    }

    /** Called by the activity when it goes without having been released. */
    internal fun left(activity: DashboardActivity, evidence: String) {
        if (current !== activity) return
        current = null
        waiter?.gone(evidence)
    }
}
