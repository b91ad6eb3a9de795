package dev.landarex.ui

import dev.landarex.core.setup.SetupState
import kotlinx.coroutines.flow.FlowCollector

/** `MainViewModel`'s engine-setup `state` flow: on each change, re-render from
 * the current vehicle state. */
internal class SetupStateCollector(
  private val model: MainViewModel,
) : FlowCollector<SetupState> {
  override suspend fun emit(value: SetupState) {
    // The setup value itself is ignored. The change reaches the screen through a render of the
    // latest vehicle state.
    model.render(model.vehicle.state.value)
  }
}
