package dev.landarex.trips

import dev.landarex.car.VehicleRepository
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.LiveRangeTracker
import dev.landarex.core.trips.TripSample

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Feeds the vehicle's live state into a [LiveRangeTracker] and estimates range from it.
 */
class LiveRange(
    private val vehicle: VehicleRepository,
    scope: CoroutineScope,
) {

    /** The pack capacity last asked for, passed along with each sample. */
    @Volatile
    private var capacityKwh: Double? = null

    private val tracker = LiveRangeTracker()

    // The tracker is fed by the collector and read by estimate(); both go through this.
    private val lock = Any()

    // Marks the samples taken by this process.
    private val processId = System.currentTimeMillis()

    init {
        scope.launch {
            vehicle.state.collect { state ->
                val snapshot = state.snapshot ?: return@collect
                synchronized(lock) {
                    // capacityKwh is null until estimate() is first called, so earlier samples
                    // carry no capacity.
                    tracker.onSample(TripSample.from(snapshot, processId), capacityKwh)
                }
            }
        }
    }

    /**
     * @param rawSocPercent the car's reading, 0–100.
     * @param capacity the energy to convert into kilometres.
     * @return the range the read is good for.
     */
    fun estimate(
        rawSocPercent: Double?,
        capacity: PackCapacityChoice,
        outsideTempC: Double,
    ): Gated<RangeEstimate> {
        // Written outside the lock; the field is volatile, so the collector's next sample sees
        // this capacity.
        capacityKwh = capacity.kwh
        return synchronized(lock) {
            tracker.estimate(rawSocPercent, capacity, outsideTempC)
        }
    }
}
