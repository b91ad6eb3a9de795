package dev.landarex.ui

import dev.landarex.core.car.Decoded

/** Read the "soh" value off the latest poll's [decoded] and offer it to the
 * car-health tracker. */
internal class SohOffer(
  private val model: MainViewModel,
  private val decoded: Map<String, Decoded>,
) {
  fun run() {
    // With no "soh" entry, null is offered.
    model.carHealth.offer(decoded["soh"])
  }
}
