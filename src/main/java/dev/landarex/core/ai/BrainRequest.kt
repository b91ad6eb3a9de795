package dev.landarex.core.ai

import dev.landarex.core.voice.SpeechLanguage

/** Everything one brain turn is composed from: the transcript, the car and clock context, the
 *  schema of allowed actions, and optional conversation and driver context. */
data class BrainRequest(
    val transcript: String,
    val carSummary: String,
    val clock: String,
    val schema: BrainSchema,
    val history: List<HistoryTurn> = emptyList(),
    val exchanges: List<ToolExchange> = emptyList(),
    val hint: String? = null,
    /** Time budget for the turn, in milliseconds. */
    val budgetMs: Long = 12_000L,
    val heard: List<HeardLine> = emptyList(),
    val language: SpeechLanguage = SpeechLanguage.RUSSIAN,
    val driver: DriverContext? = null,
    /** Profile field to ask the driver about, if any. */
    val profileAsk: ProfileField? = null,
    /** Callback for storing a profile answer, if any; it gives the line said back. */
    val onSaved: ((ProfileField, String) -> String)? = null,
)
