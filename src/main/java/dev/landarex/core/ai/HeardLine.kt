package dev.landarex.core.ai

/** One heard utterance (language tag + text). */
data class HeardLine(val lang: String, val text: String)
