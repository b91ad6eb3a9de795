package dev.landarex.ui

import dev.landarex.core.poll.VehicleState
import kotlinx.coroutines.flow.FlowCollector

/** `MainViewModel`'s vehicle `state` flow: renders each new value. */
internal class VehicleStateCollector(
  private val model: MainViewModel,
) : FlowCollector<VehicleState> {
  override suspend fun emit(value: VehicleState) {
    // Every emitted state is rendered here, and none are skipped.
    model.render(value)
  }
}
