package dev.landarex.core.voice

/** A number spoken in a command, such as the degrees or the fan level. */
data class NumberSlot(val value: Int)
