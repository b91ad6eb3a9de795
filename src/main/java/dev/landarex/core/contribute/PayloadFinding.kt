package dev.landarex.core.contribute

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * One warning raised by [PayloadReview]: which field, and why it looks like something that would
 * identify a person or a car. Both parts are typed [Say]s.
 */
data class PayloadFinding(
    val field: Say,
    val why: Say,
) {
    /** The finding as a [Say], ready to hand to a renderer. */
    fun said(): Say = say(Wording.PAYLOAD_FINDING, field, why)
}
