/*
 * Holds a health reading's display wording together with its HealthTone.
 */
package dev.landarex.core.present

import dev.landarex.core.text.Say

data class HealthVerdict(val label: Say, val tone: HealthTone)
