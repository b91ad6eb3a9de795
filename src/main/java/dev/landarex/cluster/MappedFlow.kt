package dev.landarex.cluster

import dev.landarex.core.poll.IgnitionReading
import dev.landarex.core.poll.VehicleState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** A flow of [IgnitionReading]s read from each [VehicleState] of [source]. */
class MappedFlow(private val source: Flow<VehicleState>) : Flow<IgnitionReading> {
  /**
   * Every collect call collects source again and wraps that collector in a new MappedCollector.
   */
  override suspend fun collect(collector: FlowCollector<IgnitionReading>) = source.collect(MappedCollector(collector))
}
