package dev.landarex.core.present

import dev.landarex.core.derived.Gated
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * The display decision for anything derived from a gated input: an
 * unavailable input *never* returns a number.
 */
fun <T> Gated<out T>.shown(format: (T) -> Say?): Shown = when (this) {
    is Gated.NotYet -> Shown.Unknown(reason, UnknownKind.GATED)
    is Gated.Available -> format(value)?.let { Shown.Reading(it, 0L) }
        ?: Shown.Unknown(say(Wording.FIGURE_CANNOT_BE_DISPLAYED), UnknownKind.TRANSIENT)
}
