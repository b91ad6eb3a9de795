/*
 * Builds a compress request from the talk turns captured at construction, sends it through the
 * controller's premium client and returns its answer. The scope argument is not read.
 */
package dev.landarex.assistant

import dev.landarex.core.ai.PremiumWire
import dev.landarex.core.ai.TalkTurn

import kotlinx.coroutines.CoroutineScope

/** `{ controller.premiumClient.compress(PremiumWire.compressRequest(talk)) }`. */
private class PremiumCompressAnswer(private val controller: AssistantController, private val talk: List<TalkTurn>) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(p1: CoroutineScope): Any? = controller.premiumClient.compress(PremiumWire.compressRequest(talk))
}
