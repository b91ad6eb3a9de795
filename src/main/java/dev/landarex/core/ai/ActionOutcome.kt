package dev.landarex.core.ai

import dev.landarex.core.text.Say

/**
 * What running an [AppAction] came to.
 *
 * [ok] tells whether the action went through.
 * [say] is what the driver hears, or `null` when the action has nothing of its own to speak.
 * [journal] is the record of what was done, spoken or not.
 */
data class ActionOutcome(val ok: Boolean, val say: Say?, val journal: String)
