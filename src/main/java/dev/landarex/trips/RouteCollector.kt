package dev.landarex.trips

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import dev.landarex.core.trips.RouteCollectionGate
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.TripSample

/**
 * Collects GPS points for the route being recorded, only while `ACCESS_FINE_LOCATION` is
 * granted. No grant, no collection.
 *
 * The collect-or-not decision is the pure [RouteCollectionGate]; this class is the
 * Android-facing shim: permission check, the location listener, and the point assembly. It
 * runs on the main looper and feeds the [TripsRecorder] directly.
 */
class RouteCollector internal constructor(
    private val context: Context,
    private val recorder: TripsRecorder,
) : LocationListener {

    companion object {
        const val TAG = "RouteCollector"

        /** No faster than 1 Hz... */
        const val MIN_INTERVAL_MILLIS = 1000L

        /** ...and only when displaced 5 m. */
        const val MIN_DISTANCE_METRES = 5f

        /** Android GPS speed is m/s. */
        const val MS_TO_KMH = 3.6
    }

    /**
     * Holds the collect-or-not state across GPS fixes and vehicle samples.
     */
    private val gate = RouteCollectionGate()
    private var listening = false

    /** Most recent car speed (km/h) from the vehicle samples, handed to the gate with each fix. */
    private var latestCarSpeedKmh: Double? = null

    /** True while the gate is collecting. */
    val collecting: Boolean get() = gate.collecting

    fun hasPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Attach the GPS listener. Idempotent; a no-op without permission.
     */
    fun start() {
        if (listening) return
        if (!hasPermission()) return // no grant, no collection — by design
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        // requestLocationUpdates can throw, for example if the grant is revoked after the check;
        // listening then stays false so a later start() retries.
        try {
            manager.requestLocationUpdates(
                "gps",
                MIN_INTERVAL_MILLIS,
                MIN_DISTANCE_METRES,
                this,
                Looper.getMainLooper(),
            )
            listening = true
        } catch (failure: Throwable) {
            Log.w(TAG, "could not subscribe to location updates", failure)
        }
    }

    fun stop() {
        if (!listening) return
        // A missing manager still marks the collector stopped and flushes.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        try {
            manager?.removeUpdates(this)
        } catch (_: Throwable) { /* ignore */ }
        listening = false
        // Flushes points still buffered, since no further fix will close the gate.
        recorder.flushRoutePoints()
    }

    override fun onLocationChanged(location: Location) {
        // Location speed is m/s; 10 m/s × 3.6 = 36 km/h. A fix without speed passes null.
        val gpsSpeedKmh = if (location.hasSpeed()) location.speed * MS_TO_KMH else null
        // Read before onSample, which changes the gate state.
        val wasCollecting = gate.collecting
        val accept = gate.onSample(
            atMillis = location.time,
            odometerSpeedKmh = latestCarSpeedKmh,
            fixSpeedKmh = gpsSpeedKmh,
        )
        // Only a collecting-to-closed transition flushes; a fix rejected while already closed does
        // nothing.
        if (wasCollecting && !accept) {
            // The gate just closed: flush the buffered points now.
            recorder.flushRoutePoints()
        }
        if (!accept) return
        recorder.offerRoutePoint(
            RoutePoint(
                atMillis = location.time,
                latitude = location.latitude,
                longitude = location.longitude,
                speedKmh = gpsSpeedKmh,
                altitudeM = if (location.hasAltitude()) location.altitude else null,
            ),
        )
    }

    /**
     * Feed the gate the car's speed from a vehicle sample; flushes the route points when the
     * gate closes.
     */
    fun onVehicleSample(sample: TripSample) {
        // Kept for the next GPS fix, which hands it to the gate.
        latestCarSpeedKmh = sample.speedKmh
        val wasCollecting = gate.collecting
        // The accept result is ignored; a vehicle sample carries no point, only a possible gate
        // change.
        gate.onSample(sample.atMillis, odometerSpeedKmh = sample.speedKmh, fixSpeedKmh = null)
        if (wasCollecting && !gate.collecting) recorder.flushRoutePoints()
    }

    // ── LocationListener boilerplate ──────────────────────────────────────────────────────────

    @Deprecated("Required by LocationListener.")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {
        // With the provider off no further fixes arrive to close the gate, so buffered points are
        // flushed now.
        recorder.flushRoutePoints()
    }
}
