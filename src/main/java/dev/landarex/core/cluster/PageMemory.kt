package dev.landarex.core.cluster

/**
 * A page's script memory: what it uses, what is allocated, and the limit it is held to.
 */
data class PageMemory(val usedMb: Int, val totalMb: Int, val limitMb: Int) {
    /** True once use reaches [SHARE_TO_FALL_BACK] of a positive [limitMb]. */
    val tooHigh: Boolean
        get() = limitMb > 0 && usedMb >= limitMb * SHARE_TO_FALL_BACK

    fun describe(): String =
        "script memory $usedMb of $limitMb MB ($totalMb MB allocated)"

    /**
     * With a 512 MB limit, 410 MB used counts as too high. A limit of zero or less never does.
     */
    companion object {
        /** Share of the limit at which memory counts as too high. */
        const val SHARE_TO_FALL_BACK = 0.8
    }
}
