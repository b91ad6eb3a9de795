package dev.landarex.widget

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import dev.landarex.car.VehicleRepository
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.core.cluster.Priv
import dev.landarex.core.energy.Consumption
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.ChargingNow
import dev.landarex.core.widget.WidgetRules
import dev.landarex.licence.LicenceGate
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import dev.landarex.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The floating real-time widget: a small panel of live figures drawn over other apps
 * (see [WidgetWindow]).
 *
 * While started it watches the overlay permission, the app in front and the licence, re-reads
 * the figures every second, and shows or hides the window accordingly. The app in front is read
 * from [UsageStatsManager], and only while the widget is on and some apps have been asked to
 * hide it.
 *
 * Nothing is shown or read without the widget licence feature. The feature has an explicit
 * [start]/[stop].
 */
class WidgetFeature internal constructor(
    private val context: Context,
    private val scope: CoroutineScope,
    private val prefs: WidgetPrefs,
    private val visibility: AppVisibility,
    private val vehicle: VehicleRepository,
    private val trips: TripsFeature,
    private val liveRange: LiveRange,
    private val port: HelperClusterPort,
    private val bounds: WidgetBounds,
    private val gate: LicenceGate,
) {

    /** The window over the map. Created when it is first shown. */
    private var window: WidgetWindow? = null

    /**
     * The supervising coroutine; null while stopped.
     */
    private var job: Job? = null

    /** Whether [start] has run and not [stop]ped. */
    private val running = MutableStateFlow(false)

    /** Whether the SYSTEM_ALERT_WINDOW appop is currently allowed. A watched flow: the
     *  permission has no callback, so it is re-read rather than listened for. */
    private val overlayGranted = MutableStateFlow(canDrawOverlays())

    /** The app in front, as far as the usage stats can see — null when nobody reads it. */
    private val foregroundPackage = MutableStateFlow<String?>(null)

    private val _figures = MutableStateFlow(WidgetFigures())

    /** What the window draws. */
    val figures: StateFlow<WidgetFigures> = _figures.asStateFlow()

    /** The settings the panel shows, with whether it has the permission to draw them. */
    val ui: StateFlow<WidgetUi> =
        combine(prefs.settings, overlayGranted) { settings, granted ->
            WidgetUi(settings.enabled, settings.opacity, settings.hiddenApps, granted)
        }.stateIn(scope, SharingStarted.Eagerly, WidgetUi(overlayGranted = overlayGranted.value))

    /** The slow half of the widget's figures, refreshed every minute rather than on every tick. */
    @Volatile
    private var capacity: PackCapacityChoice = PackCapacityChoice.UNSET

    /**
     * Used until the first slow refresh completes.
     */
    @Volatile
    private var baselineKwhPer100: Double = 20.0

    /**
     * Any exception counts as not allowed.
     */
    private fun canDrawOverlays(): Boolean =
        runCatching { Settings.canDrawOverlays(context) }.getOrDefault(false)

    /**
     * What is in front, per the system. [UsageEvents] reports *moves*, so the package to trust is
     * the one that came last — which is the screen the driver is looking at right now.
     */
    private fun latestForeground(): String? = runCatching {
        // Any failure, including a missing service, ends as null.
        val usage = context.getSystemService(UsageStatsManager::class.java) ?: return null
        val now = System.currentTimeMillis()
        // If the app in front resumed more than ten minutes ago, no event is found, the result is
        // null, and the caller keeps the last known package.
        val events = usage.queryEvents(now - FOREGROUND_WINDOW_MILLIS, now)
        val event = UsageEvents.Event()
        var latest: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Only resumes count and the loop keeps overwriting, so the last resume in the queried
            // window wins. One Event object is reused for every read.
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) latest = event.packageName
        }
        latest
    }.getOrNull()

    /** Builds the window over the map, wired to the stored position and settings. */
    private fun newWindow(): WidgetWindow {
        return WidgetWindow(
            context = context,
            figures = figures,
            position = { prefs.getPosition() },
            moveTo = prefs::setPosition,
            openApp = ::openApp,
            switchOff = { prefs.setEnabled(false) },
            bounds = bounds::publish,
        )
    }

    /** Tapping the widget brings the app itself forward — the widget is a view into it. */
    private fun openApp() {
        runCatching {
            context.startActivity(
                Intent(context, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
            )
        }.onFailure { Log.w(TAG, "could not open the app from the widget", it) }
    }

    /** Opened only when the privilege helper could not set the appop itself. */
    private fun openSystemPermissionPage() {
        runCatching {
            context.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context.packageName}"),
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }.onFailure { Log.w(TAG, "no system page for the overlay permission", it) }
    }

    /**
     * Reads the figures from the vehicle state, the live range estimate and the trip in progress.
     */
    private fun readFigures(): WidgetFigures {
        // Without a snapshot the window gets default figures, not the last ones.
        val snapshot = vehicle.state.value.snapshot ?: return WidgetFigures()

        // Capacity and baseline come from the slow refresh, so they can be up to a minute old.
        val range = liveRange.estimate(snapshot.soc, capacity, baselineKwhPer100)
        val estimateKm = range.valueOrNull()?.km

        val progress = runCatching { trips.liveProgress() }.getOrNull()
        // Distance and consumption are shown only when the trip covers the whole session. Duration
        // needs only a trip in progress.
        val wholeSession = progress?.inProgress == true && progress.coversWholeSession
        val consumption = if (wholeSession) {
            Consumption.accept(Consumption.per100(progress?.energyKwh, progress?.distanceKm))
        } else null

        return WidgetFigures(
            carData = true,
            socPercent = snapshot.soc,
            charging = ChargingNow.of(snapshot),
            tripDurationMillis = progress?.takeIf { it.inProgress }?.durationMillis,
            tripDistanceKm = progress?.takeIf { wholeSession }?.distanceKm,
            kmPerPercent = WidgetRules.kmPerPercent(estimateKm, snapshot.soc),
            rangeKm = estimateKm,
            consumptionKwhPer100 = consumption,
            trend = WidgetRules.trend(consumption, baselineKwhPer100),
            cabinTempC = snapshot.values["cabinTempC"],
            batteryTempC = snapshot.meanCellTempC,
            auxVoltageV = snapshot.auxVoltage,
        )
    }

    /**
     * The slow half of the figures. Runs on its own and sleeps between reads.
     */
    private suspend fun refreshSlowFigures() {
        while (true) {
            // On failure the previous capacity and baseline stay in use. The loop keeps going and
            // tries again after the delay.
            runCatching {
                capacity = trips.settings.packCapacity
                baselineKwhPer100 = trips.historicalConsumption()
            }.onFailure { Log.w(TAG, "could not refresh the widget's slow figures", it) }
            delay(SLOW_REFRESH_MILLIS)
        }
    }

    /** Re-reads the figures every tick while the licence allows the widget. */
    private suspend fun tickFigures() {
        while (true) {
            // Without the licence the figures are not cleared; they keep their last value.
            if (gate.features.value.widget) _figures.value = readFigures()
            delay(TICK_MILLIS)
        }
    }

    /**
     * Watches the app in front. Reads it only while there is something to decide — the widget is
     * on, licensed and has hidden apps — and otherwise clears it. When a read finds nothing, the
     * last known app is kept.
     */
    private suspend fun watchForegroundApp() {
        while (true) {
            val settings = prefs.settings.value
            // Nothing is read while there is nothing to decide. Then the value becomes null rather
            // than keeping a stale package.
            val currentForeground = if (settings.enabled &&
                settings.hiddenApps.isNotEmpty() &&
                gate.features.value.widget
            ) latestForeground() ?: foregroundPackage.value else null
            foregroundPackage.value = currentForeground
            delay(FOREGROUND_POLL_MILLIS)
        }
    }

    /** The permission has no callback; a cheap appop read is the way to find out. */
    private suspend fun watchPermission() {
        while (true) {
            overlayGranted.value = canDrawOverlays()
            delay(PERMISSION_POLL_MILLIS)
        }
    }

    /**
     * Asks the privilege helper to grant the overlay appop. Only when it could not do it does the
     * user get the system page.
     */
    suspend fun grantPermission(): Boolean {
        // Already allowed: the helper is not asked, only the flow is brought up to date.
        if (canDrawOverlays()) {
            refreshPermission()
            return true
        }
        val granted = port.grantClusterAppOps() is Priv.Ok
        // The system page also opens when the helper reports success but the appop still reads as
        // denied.
        if (!granted || !canDrawOverlays()) openSystemPermissionPage()
        refreshPermission()
        // The result is the freshly read permission, not the helper's answer.
        return overlayGranted.value
    }

    fun refreshPermission() {
        overlayGranted.value = canDrawOverlays()
    }

    fun setEnabled(enabled: Boolean) {
        prefs.setEnabled(enabled)
        // Re-read so the panel shows the current permission as soon as the widget is switched.
        refreshPermission()
    }

    fun setHiddenApps(packages: Set<String>) = prefs.setHiddenApps(packages)

    fun setOpacity(alpha: Float) = prefs.setOpacity(alpha)

    /** Starts the feature. Safe to call twice. */
    fun start() {
        // A second call returns here without launching a second supervisor.
        if (running.value) return
        running.value = true
        job = scope.launch { supervise() }
        Log.i(TAG, "widget supervision started")
    }

    /** Stops everything and closes the window. */
    fun stop() {
        running.value = false
        job?.cancel()
        job = null
        // The window is hidden on the main thread, where it is always handled. Cancelling the job
        // alone would leave it on screen.
        scope.launch(Dispatchers.Main) {
            window?.hide()
            window = null
        }
        Log.i(TAG, "widget supervision stopped")
    }

    /**
     * All four loops are children of this scope, so cancelling the job stops them together with
     * the collector.
     */
    private suspend fun supervise() = coroutineScope {
        launch { refreshSlowFigures() }
        launch { watchPermission() }
        launch { watchForegroundApp() }
        launch { tickFigures() }

        // Collection starts only after this grace, so the window cannot appear in the first two
        // seconds after start, even with every condition met.
        delay(START_GRACE_MILLIS)

        // Only the gear is taken from the vehicle state, deduplicated, so a new poll with the same
        // gear does not re-evaluate the window.
        val gear = vehicle.state.map { it.snapshot?.gear }.distinctUntilChanged()

        // combine takes at most five typed flows, so the inputs are nested. Pairing the verdict
        // with the opacity, then deduplicating, means a new opacity re-shows the window even when
        // visibility has not changed.
        combine(
            combine(
                combine(running, gate.features.map { it.widget }.distinctUntilChanged()) { started, pro ->
                    started && pro
                },
                prefs.settings,
                overlayGranted,
                visibility.inFront,
            ) { started, settings, granted, inFront ->
                Conditions(started, settings, granted, inFront)
            },
            foregroundPackage,
            gear,
        ) { conditions, foreground, currentGear ->
            WidgetRules.visible(
                running = conditions.running,
                enabled = conditions.settings.enabled,
                overlayGranted = conditions.granted,
                appInForeground = conditions.inFront,
                foregroundPackage = foreground,
                hiddenApps = conditions.settings.hiddenApps,
                gear = currentGear,
            ) to conditions.settings.opacity
        }
            .distinctUntilChanged()
            .collect { (show, opacity) ->
                withContext(Dispatchers.Main) {
                    if (show) {
                        // The window is created once and then reused: hiding keeps the instance,
                        // so a later show only needs the opacity. It is only touched on the main
                        // thread, here and in stop.
                        val shown = window ?: newWindow().also { window = it }
                        shown.show(opacity)
                    } else {
                        window?.hide()
                    }
                }
            }
    }

    /** Everything the panel's visibility is asked about, bundled so it can be combined. */
    data class Conditions(
        val running: Boolean,
        val settings: WidgetSettings,
        val granted: Boolean,
        val inFront: Boolean,
    )

    private companion object {
        const val TAG = "LandaRex.widget"

        /** How often the figures are re-read. */
        const val TICK_MILLIS = 1_000L

        /** The slow half: the baseline and the pack capacity. Re-read while the widget is open,
         *  not every time a figure is drawn. */
        const val SLOW_REFRESH_MILLIS = 60_000L

        /** How often the app in front is checked. */
        const val FOREGROUND_POLL_MILLIS = 1_500L

        /** How far back the usage events are read. */
        const val FOREGROUND_WINDOW_MILLIS = 10L * 60 * 1_000

        /** How often the permission is looked for. Turning it on has no callback to wait for. */
        const val PERMISSION_POLL_MILLIS = 3_000L

        /** Grace after start before the window may first be shown. */
        const val START_GRACE_MILLIS = 2_000L
    }
}
