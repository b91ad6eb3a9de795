package dev.landarex.assistant

import dev.landarex.core.ai.ProfileField

/** `{ field, value -> rememberSaid(field, value) }`. */
private class RememberSaidFunction(private val receiver: AssistantController) : (ProfileField, String) -> String {
    /**
     * Adapter that lets rememberSaid be passed where a two-argument function is expected.
     */
    override fun invoke(p1: ProfileField, p2: String): String = receiver.rememberSaid(p1, p2)
}
