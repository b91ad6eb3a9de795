package dev.landarex.core.ai

/** One conversation turn: the driver's words when [driver] is true, otherwise the assistant's. */
data class TalkTurn(val driver: Boolean, val text: String)
