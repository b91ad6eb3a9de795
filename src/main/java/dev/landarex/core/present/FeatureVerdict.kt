package dev.landarex.core.present

import dev.landarex.core.text.Say

/** How a feature reads in plain words. */
data class FeatureVerdict(
    val headline: Say,
    val detail: Say,
    val tone: VerdictTone,
    /** Whether flipping this toggle on now is a sensible thing to try. */
    val worthEnabling: Boolean,
)
