package dev.landarex.cluster

import android.os.SystemClock
import android.util.Log

import dev.landarex.car.VehicleRepository
import dev.landarex.core.car.Decoded
import dev.landarex.core.cluster.DashboardCar
import dev.landarex.core.cluster.DashboardReadings
import dev.landarex.core.cluster.DemoDrive
import dev.landarex.core.cluster.FirstSeen
import dev.landarex.core.cluster.HighestSeen
import dev.landarex.core.cluster.PowerHistory
import dev.landarex.core.cluster.Reading
import dev.landarex.core.cluster.ReadingSource
import dev.landarex.core.energy.Consumption
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.debug.DashboardDebug
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Owns the feed the dashboard needs:
 *  - the **fast lane** reads speed and battery power on its own loop ([startFastLane]);
 *  - the **slow lane** takes everything else from the poller's snapshots via
 *    [VehicleRepository].
 */
class DashboardFeed(
    private val vehicle: VehicleRepository,
    private val liveRange: LiveRange,
    private val trips: TripsFeature,
    private val scope: CoroutineScope,
    private val prefs: ClusterPrefs,
) {

    private var fastJob: Job? = null

    @Volatile
    private var fastPower: Reading? = null

    /** How long the last fast read took, ms; `null` when it failed or the fast lane is off. */
    @Volatile
    var fastReadMillis: Long? = null
        private set

    @Volatile
    private var fastSpeed: Reading? = null

    /**
     * When [seenWritten] was last written — gates the next write to once per
     * [SEEN_WRITE_EVERY_MS]. `0` = never: the first rise writes at once.
     */
    @Volatile
    private var seenWrittenAt = 0L

    /**
     * Zero means the slow figures have never been read, so the first sample triggers a read.
     */
    @Volatile
    private var slowReadAt = 0L

    /** The power-curve window, fed the battery power of every new car snapshot. */
    val history = PowerHistory()

    private val seen = MutableStateFlow(prefs.highestSeen)

    /**
     * The highest-seen figures, seeded from [ClusterPrefs] and written back through
     * [noteSeen], debounced.
     */
    val highestSeen: StateFlow<HighestSeen> = seen.asStateFlow()

    /** The last written [highestSeen]: the debounce compares against this. */
    @Volatile
    private var seenWritten: HighestSeen = seen.value

    private val pack = MutableStateFlow<Double?>(null)

    /** The battery pack size, kWh. */
    val packKwh: StateFlow<Double?> = pack.asStateFlow()

    /** The battery pack capacity choice handed to [LiveRange]. */
    @Volatile
    private var capacity: PackCapacityChoice = PackCapacityChoice.UNSET

    /**
     * The consumption baseline ([TripsFeature.historicalConsumption]) handed to [LiveRange],
     * refreshed at most once per [SLOW_REFRESH_MS].
     */
    @Volatile
    private var baselineKwhPer100: Double = 20.0

    /** When each snapshot first arrived. */
    private val arrivals = FirstSeen<VehicleSnapshot>()

    init {
        scope.launch {
            // A snapshot re-emits on every state update — dedupe so the consumers below see
            // one offer per snapshot.
            var last: VehicleSnapshot? = null
            vehicle.state.collect { state ->
                val snap = state.snapshot ?: return@collect
                val now = SystemClock.elapsedRealtime()
                // Stamped before the dedupe check, so the arrival time is recorded for every
                // emission of a snapshot, including ones that are skipped below.
                arrivals.at(snap, now)
                // Compared by identity, not equality: only a re-emission of the same snapshot
                // object is skipped, so an equal but newly polled snapshot still reaches the
                // history and the highest-seen figures.
                if (snap === last) return@collect
                last = snap
                // A held or absent key gives null here, and that null is still offered to the
                // history.
                val power = freshValue(snap, "batteryPowerKw")
                history.offer(now, power)
                noteSeen(freshValue(snap, "speedKmh"), power)
            }
        }
        // This fills packKwh at start-up without waiting for the first sample to trigger a
        // refresh.
        scope.launch(Dispatchers.IO) {
            readCapacity()
        }
    }

    /**
     * Map the car's current snapshot to a [DashboardSample], with the fast lane's speed and
     * power where they are newer. Without a snapshot only the fast figures are shown.
     */
    private fun carSample(now: Long): DashboardSample {
        refreshSlowFigures(now)
        // With no snapshot the sample is never moving, so previewSample shows the demo drive.
        val snap = vehicle.state.value.snapshot ?: return DashboardSample(DashboardReadings(fastSpeed, fastPower), null, false)
        // The instant this snapshot first arrived.
        val readAt = arrivals.at(snap, now)

        val soc = sampleRead(snap, readAt, "soc")
        val estimate = soc?.let {
            liveRange.estimate(it.value, capacity, baselineKwhPer100).valueOrNull()
        }

        // The session figures count only while a trip is in progress and covers the whole session.
        val progress = runCatching { trips.liveProgress() }.getOrNull()
        val wholeSession = progress != null && progress.inProgress && progress.coversWholeSession
        val t2kwhPer100 = if (wholeSession)
            Consumption.accept(Consumption.per100(progress?.energyKwh, progress?.distanceKm))
        else null
        val mode = sampleRead(snap, readAt, "driveMode")

        // The fast lane's reading wins when it is newer than the snapshot's.
        val speedReading = newer(sampleRead(snap, readAt, "speedKmh"), fastSpeed)
        val powerReading = newer(sampleRead(snap, readAt, "batteryPowerKw"), fastPower)
        // The range estimate carries the snapshot's arrival time, not the time it was computed.
        val rangeReading = estimate?.let { Reading(it.km, readAt) }
        val gearReading = sampleRead(snap, readAt, "gear")
        val outsideReading = sampleRead(snap, readAt, "outsideTempC")
        val consumptionReading = t2kwhPer100?.let { Reading(it, readAt) }
        val distanceReading = if (wholeSession) progress?.distanceKm?.let { Reading(it, readAt) } else null
        val extras = DashboardCar.PARAMS
            .mapNotNull { key -> sampleRead(snap, readAt, key)?.let { key to it } }
            .toMap()

        val readings = DashboardReadings(
            speedReading,
            powerReading,
            soc,
            rangeReading,
            gearReading,
            outsideReading,
            consumptionReading,
            distanceReading,
            extras,
        )
        // The drive mode only counts as live while its reading is at most 6 s old.
        val moving = mode != null && now - mode.atMillis in 0..6000

        return DashboardSample(readings, mode?.value?.toInt(), moving)
    }

    /** A reading of [key] from [snap] stamped [at], or `null` when the key is held or absent. */
    private fun sampleRead(snap: VehicleSnapshot, at: Long, key: String) =
        if (snap.isHeld(key)) null
        else snap.values[key]?.let { Reading(it, at) }

    /** The value of [key] in [snap], or `null` when the key is held or absent. */
    private fun freshValue(snap: VehicleSnapshot, key: String): Double? =
        if (snap.isHeld(key)) null else snap.values[key]

    /** The fast reading when the sweep has none or the fast one is strictly newer; otherwise the sweep's. */
    private fun newer(sweep: Reading?, fast: Reading?): Reading? =
        if (fast != null && (sweep == null || fast.atMillis > sweep.atMillis)) fast else sweep

    /** Pull the pack capacity into [capacity] and publish its size on [packKwh]. */
    private fun readCapacity() {
        try {
            capacity = trips.settings.packCapacity
            pack.value = capacity.kwh
        } catch (e: Throwable) {
            Log.w(TAG, "could not read the pack capacity for the dashboard", e)
        }
    }

    /**
     * Refresh [capacity]+[baselineKwhPer100] at most once per [SLOW_REFRESH_MS]. Called from
     * [carSample], not a separate timer.
     */
    private fun refreshSlowFigures(now: Long) {
        val last = slowReadAt
        // A zero stamp means never read. A negative gap also refreshes. Example: last read at 10
        // 000 skips until 70 000.
        if (last != 0L && now - last in 0 until SLOW_REFRESH_MS) return
        // Stamped before the read is launched, so calls arriving while it runs do not launch
        // another. This sample still uses the previous capacity and baseline.
        slowReadAt = now
        scope.launch(Dispatchers.IO) {
            readCapacity()
            try {
                baselineKwhPer100 = trips.historicalConsumption()
            } catch (e: Throwable) {
                Log.w(TAG, "could not refresh the dashboard's range inputs", e)
            }
        }
    }

    /**
     * Offer a speed and battery power to [highestSeen]; a rise over the last written figures
     * is written to the prefs at most once per [SEEN_WRITE_EVERY_MS].
     */
    fun noteSeen(speedKmh: Double?, batteryPowerKw: Double?) {
        val next: HighestSeen
        // Locking makes the offer and the store one step, so the collector and outside callers
        // cannot lose each other's rise.
        synchronized(seen) {
            next = seen.value.offer(speedKmh, batteryPowerKw)
            if (next != seen.value) seen.value = next
        }
        val now = SystemClock.elapsedRealtime()
        // A rise inside the 5 s window is not written on its own. It is written by the first call
        // after the window that still rises over the last written figures.
        if (next.risesOver(seenWritten) && (seenWrittenAt == 0L || now - seenWrittenAt >= SEEN_WRITE_EVERY_MS)) {
            seenWritten = next
            seenWrittenAt = now
            prefs.highestSeen = next
        }
    }

    /** The live sample while the car is moving, otherwise the demo drive with the car's mode. */
    fun previewSample(now: Long): DashboardSample {
        val sample = sample(now)
        if (sample.moving) return sample
        // The demo readings replace the car's readings but keep its raw drive mode.
        return DashboardSample(DemoDrive.INSTANCE.at(now), sample.rawMode, false)
    }

    /** The debug scenario's sample when one is active, otherwise the car's. */
    fun sample(now: Long): DashboardSample =
        DashboardDebug.sample(now) ?: carSample(now)

    /** Start the fast lane's read loop unless it is already running. */
    fun startFastLane() {
        if (fastJob?.isActive == true) return
        fastJob = scope.launch(Dispatchers.IO) {
            while (isActive) {
                val startedAt = SystemClock.elapsedRealtime()
                val values = runCatching { vehicle.readFast(FAST) }.getOrNull()
                val now = SystemClock.elapsedRealtime()
                // A failed read keeps the last fast figures. They lose to a newer snapshot in
                // newer() because they carry their old stamp.
                if (values == null) {
                    fastReadMillis = null
                    delay(NO_FAST_ROUTE_RETRY_MS)
                    continue
                }
                val took = now - startedAt
                fastReadMillis = took
                (values["speedKmh"] as? Decoded.Value)?.let {
                    // Stamped after the read returns, so the time the read took counts toward this
                    // reading's age.
                    fastSpeed = Reading(it.value, now, ReadingSource.FAST)
                }
                (values["batteryPowerKw"] as? Decoded.Value)?.let {
                    fastPower = Reading(it.value, now, ReadingSource.FAST)
                }
                // Aim for one read every 200 ms, but never closer than MIN_GAP_MS.
                delay((200L - took).coerceAtLeast(MIN_GAP_MS))
            }
        }
    }

    /** Stop the fast lane and drop its figures. */
    fun stopFastLane() {
        // Clearing the fast figures lets newer() fall back to the snapshot's values, and keeps
        // stale figures from surviving a restart.
        fastJob?.cancel()
        fastJob = null
        fastSpeed = null
        fastPower = null
        fastReadMillis = null
    }

    private companion object {
        const val TAG = "LandaRex.dashboard"
        /** How long the fast lane waits before retrying after a failed read. */
        const val NO_FAST_ROUTE_RETRY_MS = 2_000L
        /** No less than this between fast-lane reads. */
        const val MIN_GAP_MS = 20L
        /** How often the slow figures are re-read. */
        const val SLOW_REFRESH_MS = 60_000L

        /** Throttle between writes of [highestSeen] to the prefs. */
        const val SEEN_WRITE_EVERY_MS = 5_000L

        /**
         * These keys must match the keys the loop looks up in the result of readFast.
         */
        val FAST = listOf("speedKmh", "batteryPowerKw")
    }
}
