package dev.landarex.core.hearing

/** One pinned file: its name, byte size, and SHA-256. */
data class HearingPin(val name: String, val size: Long, val sha256: String)
