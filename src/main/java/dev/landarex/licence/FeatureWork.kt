package dev.landarex.licence

import android.util.Log
import dev.landarex.car.CarHealthMonitor
import dev.landarex.car.VehicleRepository
import dev.landarex.core.licence.CarPoll
import dev.landarex.trips.TripsFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Gates the background work the features in the licence depend on: the
 * poll loop and the trip and charge recording.
 */
class FeatureWork(
    private val gate: LicenceGate,
    internal val vehicle: VehicleRepository,
    private val trips: TripsFeature,
    private val carHealth: CarHealthMonitor,
    private val scope: CoroutineScope,
) {
    /**
     * Starts the trip and charge recording when the licence allows it and
     * stops both when it no longer does.
     */
    internal val recording = SerialSwitch(
        turnOn = {
            trips.start(vehicle.state)
            carHealth.start(vehicle.state)
        },
        turnOff = {
            trips.stop()
            carHealth.stop()
            Log.i(TAG, "trip and charge recording stop: the licence does not include standard (spec 17)")
        },
    )

    fun start() {
        scope.launch {
            // Repeated licence emissions with the same poll level are dropped, so vehicle.start
            // runs only when the level actually changes.
            gate.features.map { it.carPoll }.distinctUntilChanged().collect { poll ->
                vehicle.start(poll)
                Log.i(TAG, "the poll loop " + if (poll == CarPoll.FULL) "reads the car" else
                    "reads only the ignition and the gear: no feature in this licence needs the car")
            }
        }
        // A separate collector, so recording follows the licence independently of the poll loop.
        scope.launch(Dispatchers.IO) {
            // set is called only when tripsRecording flips, so an unrelated licence update never
            // stops and restarts the trip and car health recording.
            gate.features.map { it.tripsRecording }.distinctUntilChanged().collect { recording.set(it) }
        }
    }
    private companion object { const val TAG = "DriveLab.features" }
}
