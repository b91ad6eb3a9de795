/*
 * A shown value is either a Reading with its age and held or unverified flags, or an Unknown with
 * a reason and kind.
 */
package dev.landarex.core.present

import dev.landarex.core.text.Say

sealed interface Shown {
    data class Reading(
        val value: Say,
        val ageMillis: Long,
        val held: Boolean = false,
        val unverified: Boolean = false,
    ) : Shown

    data class Unknown(val reason: Say, val kind: UnknownKind) : Shown
}
