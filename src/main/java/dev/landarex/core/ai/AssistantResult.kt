package dev.landarex.core.ai

import dev.landarex.core.text.Say
import dev.landarex.core.voice.SpeechLanguage

/** Что ассистент сделал/ответил — для UI, логов и голоса. */
sealed interface AssistantResult {
    /** What the turn leaves in the journal. */
    val note: AssistantNote

    /** Диалоговый ответ или скилл. */
    data class Reply(
        val text: String,
        override val note: AssistantNote,
        val clips: Say? = null,
        val language: SpeechLanguage? = null,
    ) : AssistantResult

    /** Выполненное действие. */
    data class Acted(
        val action: AppAction,
        override val note: AssistantNote,
        val resolved: ResolvedAction? = null,
        val language: SpeechLanguage? = null,
    ) : AssistantResult

    /**
     * Действие требует подтверждения; [proposal] — уже оформленная карточка.
     * [suggestion] — дополнительная карточка-подсказка, если есть.
     */
    data class Proposed(
        val proposal: Proposal,
        val suggestion: Proposal?,
        override val note: AssistantNote,
        val language: SpeechLanguage? = null,
    ) : AssistantResult

    /** Режим fallback с причиной [reason]. */
    data class Fallback(
        val reason: AssistantFallback,
        override val note: AssistantNote,
    ) : AssistantResult
}
