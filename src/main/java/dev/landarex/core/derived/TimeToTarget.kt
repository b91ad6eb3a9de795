package dev.landarex.core.derived

import dev.landarex.core.text.Say

/**
 * Estimated time until a target state of charge.
 */
data class TimeToTarget(
    /** Estimated milliseconds to the target SoC. */
    val millis: Long,
    /** true ⇒ the estimate rests mostly on learned data. */
    val mostlyLearned: Boolean,
    /** Explanation shown with the estimate. */
    val why: Say,
)
