package dev.landarex.core.ai

/**
 * What one turn produced: the [result] handed back, and the [remember] turn to retain when the reply is useful to carry forward.
 *
 * `remember` is null when there is nothing worth keeping in the history.
 */
data class TurnOutcome(val result: AssistantResult, val remember: HistoryTurn?)
