package dev.landarex

import android.app.Application
import android.util.Log

import dagger.Lazy
import dagger.hilt.android.HiltAndroidApp

import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.adbkeep.AdbKeeper
import dev.landarex.car.CapabilitySurveyor
import dev.landarex.car.CarHealthMonitor
import dev.landarex.car.HelperSupervisor
import dev.landarex.car.SetupCoordinator
import dev.landarex.car.VehicleRepository
import dev.landarex.cluster.ClusterController
import dev.landarex.cluster.DashboardPageService
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.setup.SetupState
import dev.landarex.debug.DashboardDebug
import dev.landarex.hearing.HearingService
import dev.landarex.licence.CarStatusReporter
import dev.landarex.licence.FeatureWork
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.RemoteControlLoop
import dev.landarex.platform.GmsCoreBatteryExemption
import dev.landarex.platform.HiddenApi
import dev.landarex.platform.SelfStartReminderPrefs
import dev.landarex.service.AppRestart
import dev.landarex.service.AutoStartArming
import dev.landarex.service.IgnitionSupervisor
import dev.landarex.service.ProcessLifetime
import dev.landarex.trips.TripsFeature
import dev.landarex.update.UpdateManager
import dev.landarex.widget.AppVisibility

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Process bootstrap. Helper processes (the ADB keeper, the dashboard page and
 * the hearing service) return early; the main process builds the injected
 * graph, starts the licence and update work, and brings up the car work once
 * the [LicenceGate] opens.
 */
@HiltAndroidApp
class LandaRexApp : Hilt_LandaRexApp() {
    /**
     * Every dependency is a Lazy so that helper processes, which return early from onCreate, never
     * build any of them; only the wrappers are injected.
     */
    @Inject lateinit var adbKeepRef: Lazy<AdbKeepWatcher>
    @Inject lateinit var appVisibilityRef: Lazy<AppVisibility>
    @Inject lateinit var autoStartRef: Lazy<AutoStartArming>
    @Inject lateinit var capabilitiesRef: Lazy<CapabilitySurveyor>
    @Inject lateinit var carHealthRef: Lazy<CarHealthMonitor>
    @Inject lateinit var carStatusRef: Lazy<CarStatusReporter>
    @Inject lateinit var clusterRef: Lazy<ClusterController>
    @Inject lateinit var featureWorkRef: Lazy<FeatureWork>
    @Inject lateinit var gateRef: Lazy<LicenceGate>
    @Inject lateinit var gmsCoreRef: Lazy<GmsCoreBatteryExemption>
    @Inject lateinit var ignitionRef: Lazy<IgnitionSupervisor>
    @Inject lateinit var licenceRef: Lazy<LicenceManager>
    /** This ref is only fetched in the eager-build list in onCreate. */
    @Inject lateinit var lifetimeRef: Lazy<ProcessLifetime>
    @Inject lateinit var remoteControlRef: Lazy<RemoteControlLoop>
    @Inject lateinit var scopeRef: Lazy<CoroutineScope>
    @Inject lateinit var setupRef: Lazy<SetupCoordinator>
    @Inject lateinit var supervisorRef: Lazy<HelperSupervisor>
    @Inject lateinit var tripsRef: Lazy<TripsFeature>
    @Inject lateinit var updatesRef: Lazy<UpdateManager>
    @Inject lateinit var vehicleRef: Lazy<VehicleRepository>

    /**
     * Dagger's Lazy builds the object on the first get() and returns that same instance
     * afterwards, so these getters only construct on first use.
     */
    private val appVisibility: AppVisibility get() = appVisibilityRef.get()
    private val autoStart: AutoStartArming get() = autoStartRef.get()
    private val capabilities: CapabilitySurveyor get() = capabilitiesRef.get()
    private val carHealth: CarHealthMonitor get() = carHealthRef.get()
    private val cluster: ClusterController get() = clusterRef.get()
    private val gate: LicenceGate get() = gateRef.get()
    private val ignition: IgnitionSupervisor get() = ignitionRef.get()
    private val licence: LicenceManager get() = licenceRef.get()
    private val scope: CoroutineScope get() = scopeRef.get()
    private val setup: SetupCoordinator get() = setupRef.get()
    private val supervisor: HelperSupervisor get() = supervisorRef.get()
    private val trips: TripsFeature get() = tripsRef.get()
    private val vehicle: VehicleRepository get() = vehicleRef.get()

    /**
     * Set once the first setup attempt has finished, whether it succeeded or
     * failed.
     */
    @Volatile private var setupSettled = false

    /**
     * Bring up the car work. Does nothing unless the [LicenceGate] allows
     * [GatedEntry.CAR_WORK_AT_START].
     */
    private fun startCarWork() {
        if (!gate.allows(GatedEntry.CAR_WORK_AT_START)) return
        featureWorkRef.get().start()
        // Run setup if it is needed; either way, mark it settled afterwards.
        scope.launch {
            try {
                if (setup.needsRun()) setup.run()
            } finally {
                // The finally block also runs if setup throws or the coroutine is cancelled, so
                // the cluster check below never waits forever on a failed attempt. The flag is
                // volatile because that check may read it from another thread.
                setupSettled = true
            }
        }
        scope.launch { capabilities.watch(vehicle.state) }

        DashboardDebug.install(this, cluster.debugHooks())

        ignition.start(vehicle.state)
        // The flag is needed because the setup state may not be Running yet in the window before
        // the launched setup coroutine starts; the state check alone would pass there.
        cluster.resumeWhenCarStarts(
            vehicle.state,
            vehicle::pollNow,
            // Setup counts as settled only after the first attempt has finished
            // and the coordinator is no longer running.
            {
                setupSettled && setup.state.value !is SetupState.Running
            },
        )
        autoStart.sync()
        carStatusRef.get().start(vehicle.state)
        remoteControlRef.get().start(vehicle.state)
        // A failure here is only logged; it does not stop the rest of the car work.
        try {
            gmsCoreRef.get().start()
        } catch (e: Throwable) {
            Log.w("LandaRexApp", "GmsCore battery exemption not started", e)
        }
    }

    override fun onCreate() {
        // Hilt injects the Lazy fields inside super.onCreate(), so no ref may be read before this
        // call.
        super.onCreate()
        // The keeper's own process runs Application.onCreate too; nothing else
        // is started there.
        if (AdbKeeper.isKeeperProcess()) return
        // The dashboard-page process only runs its own start hook.
        if (DashboardPageService.isPageProcess(this)) {
            DashboardPageService.onPageProcessStart()
            return
        }
        if (HearingService.isHearingProcess()) return
        SelfStartReminderPrefs(this).atProcessStart()

        // Build these dependencies eagerly at process start.
        listOf(
            vehicleRef, setupRef, capabilitiesRef, scopeRef, clusterRef, tripsRef, ignitionRef, lifetimeRef,
            autoStartRef, appVisibilityRef, carHealthRef, licenceRef, gateRef, supervisorRef,
        ).forEach { it.get() }

        HiddenApi.install()

        appVisibility.install(this)

        if (gate.allows(GatedEntry.CLUSTER_HAND_BACK)) {
            cluster.onAppStart()
            // With the gate shut and a recovery owed, let the supervisor converge
            // off the main thread.
            if (!gate.isOpen && cluster.recoveryOwed()) {
                scope.launch { supervisor.converge(true) }
            }
        }

        licence.start()

        updatesRef.get().start()

        gate.follow(vehicle.state) {
            scope.launch { AppRestart.forLicence(this@LandaRexApp) }
        }

        licence.followCarVin(supervisor.confirmedUpAt) {
            supervisor.ourHelperAnswers()
        }

        adbKeepRef.get().start()

        // Start the car work once the gate is open.
        gate.whenOpen { startCarWork() }
    }
}
