package dev.landarex.assistant

import dev.landarex.core.text.Say
import dev.landarex.ui.text.Sayer

/** `{ sayer.of(it) }`. */
private class SayFormatter(private val sayer: Sayer) : (Say) -> String {
    /**
     * Renders a Say to text through the sayer captured at construction.
     */
    override fun invoke(p1: Say): String = sayer.of(p1)
}
