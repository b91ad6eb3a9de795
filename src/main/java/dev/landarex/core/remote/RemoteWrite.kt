package dev.landarex.core.remote

/** A write the car will attempt: which action, and the value to write. */
data class RemoteWrite(val action: String, val value: Int)
