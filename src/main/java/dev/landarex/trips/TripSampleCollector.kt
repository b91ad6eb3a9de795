/*
 * Converts each vehicle snapshot into a trip sample and emits it downstream, one for one.
 */
package dev.landarex.trips

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.trips.TripSample

import kotlinx.coroutines.flow.FlowCollector

internal class TripSampleCollector(
    private val collector: FlowCollector<TripSample>,
    private val recorder: TripsRecorder,
) : FlowCollector<VehicleSnapshot> {
    override suspend fun emit(value: VehicleSnapshot) {
        // Each sample carries the recorder's processId.
        collector.emit(TripSample.from(value, recorder.processId))
    }
}
