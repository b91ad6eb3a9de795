/*
 * Cold flow of trip samples: each collect subscribes to the snapshot upstream anew and converts
 * its items through TripSampleCollector.
 */
package dev.landarex.trips

import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.trips.TripSample

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TripSampleFlow(
    private val upstream: Flow<VehicleSnapshot>,
    private val recorder: TripsRecorder,
) : Flow<TripSample> {
    override suspend fun collect(collector: FlowCollector<TripSample>) {
        upstream.collect(TripSampleCollector(collector, recorder))
    }
}
