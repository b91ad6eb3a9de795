package dev.landarex.ui.screens

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording

/** Where a learn session stands. */
private sealed interface LearnState {
    /** Listening for a press on the wheel. */
    data object Waiting : LearnState

    /** The key was refused, with the reason. */
    data class Refused(val keyCode: Int, val why: Wording) : LearnState

    /** A learnt key and its name. */
    data class Learned(val keyCode: Int, val name: Say) : LearnState

    /** The window closed without a press. */
    data object TimedOut : LearnState
}
