package dev.landarex.core.cluster

/** A display that was rejected, and why. */
data class DisplayRejection(val display: DisplayRecord, val why: String)
