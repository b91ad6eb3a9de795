package dev.landarex.core.cluster

import dev.landarex.core.text.Say
import dev.landarex.core.text.Trace

/** Whether a factory restore is complete, what remains outstanding, and its optional trace. */
data class FactoryRestore(
    val complete: Boolean,
    val outstanding: List<Say>,
    val trace: Trace?,
)
