package dev.landarex.cluster

import dev.landarex.core.poll.Ignition
import dev.landarex.core.poll.IgnitionReading
import dev.landarex.core.poll.VehicleState

import kotlinx.coroutines.flow.FlowCollector

/** Maps each [VehicleState] to an [IgnitionReading] and forwards it downstream. */
class MappedCollector(private val downstream: FlowCollector<IgnitionReading>) : FlowCollector<VehicleState> {
  /**
   * Each state is mapped as it arrives, and an exception from Ignition.read ends the whole
   * collection.
   */
  override suspend fun emit(value: VehicleState) = downstream.emit(Ignition.read(value))
}
