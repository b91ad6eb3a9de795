package dev.landarex.cluster

import kotlinx.coroutines.delay

/** The default wait used for the resumer's scheduled delays. */
internal val resumerDelay: suspend (Long) -> Unit = { millis -> delay(millis) }
