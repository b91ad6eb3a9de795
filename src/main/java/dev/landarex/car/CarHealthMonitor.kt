package dev.landarex.car

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import dev.landarex.core.car.Decoded
import dev.landarex.core.derived.CarHealthLog
import dev.landarex.core.derived.CarHealthRecord
import dev.landarex.core.derived.CarHealthSchedule
import dev.landarex.core.poll.VehicleState
import dev.landarex.trips.TripsFeature

import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps the battery's state of health for the running foreground service.
 *
 * A read is due when the service starts and when the schedule finds the transport answering in the shared vehicle
 * state. When to look, and how a read's outcome moves the next one, is decided by [CarHealthSchedule].
 */
class CarHealthMonitor(
    context: Context,
    private val vehicle: VehicleRepository,
    private val trips: TripsFeature,
    private val scope: CoroutineScope
) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Restores the record filed by earlier runs, so observers start from the stored figure rather
     * than an empty one.
     */
    private val _record = MutableStateFlow(CarHealthRecord.decode(prefs.getString(KEY_RECORD, null)))
    val record: StateFlow<CarHealthRecord> = _record.asStateFlow()

    /**
     * When the drive now under way began — what the foreground notification's timer ticks against.
     *
     * Reset by a *second* start, not the first.
     */
    private val _driveStartedAt = MutableStateFlow(System.currentTimeMillis())
    val driveStartedAtMillis: StateFlow<Long> = _driveStartedAt.asStateFlow()

    private val schedule = CarHealthSchedule()

    /** One event per thing the loop has to wake for — a drive that started, or the transport that just arrived. */
    private val wakeups = Channel<Unit>(Channel.CONFLATED)

    /** Files one decoded frame, and returns whether anything actually changed. */
    private fun keep(decoded: Decoded?): Boolean {
        val moved = synchronized(lock) {
            val current = _record.value
            val moved = CarHealthLog.record(current, decoded, System.currentTimeMillis(), ZoneId.systemDefault())
            // The identity check means the log returned the same record, so nothing is stored or
            // reported. The non-local return works because synchronized is inline.
            if (moved === current) return false
            _record.value = moved
            // The update and its persisted copy change together under the lock, so concurrent
            // frames cannot store an older record over a newer one.
            prefs.edit().putString(KEY_RECORD, moved.encode()).apply()
            moved
        }
        // Outside the lock: a sink is allowed to be slow.
        moved.latest?.let { trips.reportStateOfHealth(it.percent) }
        return true
    }

    /** Reads the state of health once; a failed read is logged and filed as nothing. */
    private suspend fun read(): Boolean = keep(
        runCatching { vehicle.readOnce(listOf("soh"))["soh"] }
            .onFailure { Log.w(TAG, "the state-of-health read failed", it) }
            .getOrNull()
    )

    /** Files a frame decoded somewhere else, and reports whether anything was kept. */
    fun offer(decoded: Decoded?) = keep(decoded)

    /** Marks a new service start and wakes the loop; from the second start on, the drive timer restarts. */
    fun onServiceStarted() {
        val now = System.currentTimeMillis()
        synchronized(lock) {
            // Post-increment: the first call sees 0 and keeps the timer set at construction. Later
            // calls restart it.
            if (serviceStarts++ > 0) _driveStartedAt.value = now
            schedule.onServiceStarted(now)
        }
        // The channel is conflated, so this never suspends, and several starts before the loop
        // wakes collapse into one wake-up.
        wakeups.trySend(Unit)
    }

    /**
     * Runs until [stop] is called.
     *
     * Called again while the loop is still active, it does nothing, so a second loop never appears beside the first.
     */
    fun start(vehicleState: Flow<VehicleState>) {
        if (job?.isActive == true) return
        // Reports the cached figure right away, before the first read.
        _record.value.latest?.let { trips.reportStateOfHealth(it.percent) }
        // Informs the schedule without touching serviceStarts, so launching the loop never
        // restarts the drive timer.
        synchronized(lock) { schedule.onServiceStarted(System.currentTimeMillis()) }
        job = scope.launch {
            // Wakes the loop whenever the schedule finds a read due on the transport's state.
            launch {
                // This collector is a child of job, so stop cancels it along with the loop.
                vehicleState.collect {
                    val due = synchronized(lock) { schedule.onLink(it.transportAnswering, System.currentTimeMillis()) }
                    if (due) wakeups.trySend(Unit)
                }
            }
            while (isActive) {
                // The wait is recomputed on every pass because a wake-up or a link change may have
                // moved the schedule.
                val wait = synchronized(lock) { schedule.waitMillis(System.currentTimeMillis()) }
                if (wait > 0) {
                    // Sleeps until the wait runs out or a wake-up arrives.
                    withTimeoutOrNull(wait) { wakeups.receive() }
                    continue
                }
                // True only when the record moved, so a failed read or a repeated figure counts as
                // unanswered for the schedule.
                val answered = read()
                synchronized(lock) { schedule.onRead(answered, System.currentTimeMillis()) }
            }
        }
    }

    fun stop() {
        job?.cancel()
        // Clearing job lets a later start launch a fresh loop.
        job = null
    }

    private var job: Job? = null

    /** How many times the service has started on this monitor. */
    private var serviceStarts = 0

    /**
     * Guards the schedule, serviceStarts and the record's update-and-persist step.
     */
    private val lock = Any()

    companion object {
        const val PREFS = "landarex.carhealth"
        private const val KEY_RECORD = "record"
        private const val TAG = "CarHealthMonitor"
    }
}
