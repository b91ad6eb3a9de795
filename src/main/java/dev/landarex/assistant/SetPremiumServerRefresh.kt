package dev.landarex.assistant

import kotlinx.coroutines.CoroutineScope

/** `{ refresh() }`. */
private class SetPremiumServerRefresh(private val controller: AssistantController) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs refresh in whichever coroutine invokes this; the scope argument is not consulted.
     */
    override suspend operator fun invoke(p1: CoroutineScope) { controller.refresh() }
}
