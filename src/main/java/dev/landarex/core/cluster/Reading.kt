package dev.landarex.core.cluster

/** One timestamped value. */
data class Reading(val value: Double, val atMillis: Long, val source: ReadingSource = ReadingSource.POLL)
