package dev.landarex.core.present

import dev.landarex.core.text.Say

/**
 * What the home headline says about the average consumption figure.
 */
data class Insight(
    /** The one thing worth saying — or, while nothing has settled, the reason why. */
    val statement: Say,
    /** False while [statement] only explains why nothing can be said yet. */
    val settled: Boolean,
    /** The short answer line, set when the insight is settled. */
    val headline: Say? = null,
    val kind: InsightKind = InsightKind.NONE,
)
