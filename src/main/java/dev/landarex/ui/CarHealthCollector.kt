package dev.landarex.ui

import dev.landarex.core.derived.CarHealthRecord
import kotlinx.coroutines.flow.FlowCollector

/** `MainViewModel`'s car-health `record` flow. Same shape as
 * [SetupStateCollector]: force the render with the current vehicle state. */
internal class CarHealthCollector(
  private val model: MainViewModel,
) : FlowCollector<CarHealthRecord> {
  override suspend fun emit(value: CarHealthRecord) {
    // The record is not passed on. Re-rendering the current vehicle state lets render pick up the
    // new health data.
    model.render(model.vehicle.state.value)
  }
}
