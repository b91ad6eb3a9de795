package dev.landarex.ui

import dev.landarex.core.text.Say

/** A setup card's state: its texts and whether its steps are running or still need a run. */
data class SetupCard(
    val headline: Say,
    val detail: Say,
    val running: Boolean,
    val needsRun: Boolean,
    val reasonToRun: Say,
)
