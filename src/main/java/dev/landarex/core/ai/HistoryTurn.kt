package dev.landarex.core.ai

/** One chat turn: what the driver said and the assistant's answer. */
data class HistoryTurn(val driver: String, val assistant: String)
