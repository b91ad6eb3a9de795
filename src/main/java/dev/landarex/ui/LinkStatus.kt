package dev.landarex.ui

import dev.landarex.core.present.LiveStatus

/**
 * The link indicator state: the [live] connection status, plus whether the car is [charging].
 */
data class LinkStatus(
    val live: LiveStatus = LiveStatus.STOPPED,
    val charging: Boolean = false,
)
