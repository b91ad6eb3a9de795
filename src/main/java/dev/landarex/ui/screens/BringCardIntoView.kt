package dev.landarex.ui.screens

import androidx.compose.foundation.relocation.BringIntoViewRequester
import dev.landarex.core.present.VehicleCard

/** Scrolls [card] into view. */
internal suspend fun bringCardIntoView(
    requesters: Map<VehicleCard, BringIntoViewRequester>,
    card: VehicleCard,
) {
    // Throws NoSuchElementException when card has no requester. Suspends while the scroll runs.
    requesters.getValue(card).bringIntoView()
}
