package dev.landarex.core.ai

/**
 * The recent spoken exchanges of this session, capped at [MAX_TURNS] turns.
 *
 * It gets a deque so the cap is a fact the code cannot exceed, not a promise.
 */
class SessionTalk {
    private val turns = ArrayDeque<TalkTurn>()

    /** Remember one exchange: only a spoken reply to something the driver said. */
    fun add(outcome: TurnOutcome) {
        val reply = outcome.result as? AssistantResult.Reply ?: return
        val said = outcome.remember?.driver ?: return
        if (reply.note.form != OutputForm.SAY) return
        turns.addLast(TalkTurn(driver = true, text = said))
        turns.addLast(TalkTurn(driver = false, text = reply.text))
        // Turns always arrive in pairs and the cap is even, so trimming drops whole exchanges: an
        // eleventh exchange makes 22 turns and removes the oldest two.
        while (turns.size > MAX_TURNS) turns.removeFirst()
    }

    /**
     * A copy, so callers never change the history.
     */
    fun turns(): List<TalkTurn> = turns.toList()

    private companion object {
        /** Ten exchanges, two turns each. */
        const val MAX_TURNS = 20
    }
}
