package dev.landarex.ui

import android.content.Context
import dagger.Lazy
import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.car.AddressResolutionRunner
import dev.landarex.car.AppTokenStore
import dev.landarex.car.CarChoiceStore
import dev.landarex.car.CarHealthMonitor
import dev.landarex.car.CatalogueContributor
import dev.landarex.car.DiagnosticsStore
import dev.landarex.car.HelperTransport
import dev.landarex.car.SetupCoordinator
import dev.landarex.car.ShellTransport
import dev.landarex.car.SupportSender
import dev.landarex.car.VehicleServiceName
import dev.landarex.car.VehicleWriter
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.licence.CarStatusReporter
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.RemoteControlLoop
import dev.landarex.licence.SentryState
import dev.landarex.platform.GmsCoreBatteryExemption
import dev.landarex.service.AndroidIgnitionServiceControl
import dev.landarex.service.IgnitionSupervisor
import dev.landarex.service.ProcessLifetime
import dev.landarex.service.StartPrefs
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import dev.landarex.update.UpdateManager
import dev.landarex.update.UpdateStore
import dev.landarex.voice.VoiceRig
import kotlinx.coroutines.CoroutineScope

/**
 * The app shell's Main and Trips view models beside the Features one, built from the app's own
 * classes as their Hilt factories join them, for Settings page tests until the Hilt component is
 * in the build. No licence, no car.
 */
class MainRig(context: Context, scope: CoroutineScope) {
    val rig = FeaturesRig(context, scope)
    private val car = rig.car
    private val voice = VoiceRig(scope)
    private val channel = HelperBinderChannel(AppTokenStore(car.helperPrefs))
    private val helper = HelperTransport(car.supervisor)
    private val shell = ShellTransport(car.adb, VehicleServiceName())
    private val resolver = AddressResolutionRunner(rig.catalogues, car.addressBook, helper, shell)
    private val writer = VehicleWriter(context, car.supervisor, car.vehicle, car.addressBook, car.gate)
    private val setup = SetupCoordinator(car.helperPrefs, car.adb, car.supervisor, rig.catalogues, resolver, car.addressBook, rig.surveyor)
    val contributor = CatalogueContributor(car.helperPrefs, rig.catalogues)
    private val keep = AdbKeepWatcher(context, car.adb, car.supervisor, scope, rig.arming)
    private val trips = TripsFeature(context, scope, "1.1.30")
    private val carStatus = CarStatusReporter(
        context, car.licence, LicenceClient(), scope, car.gate, SentryState(car.adb), car.supervisor,
        Lazy { rig.dashboards }, Lazy { keep },
    )

    val main = MainViewModel(
        car.vehicle, writer, car.supervisor, channel, car.adb, car.addressBook,
        DiagnosticsStore(
            car.adb, car.supervisor, channel, car.helperPrefs, rig.catalogues, car.addressBook, resolver, car.vehicle,
            writer, setup, contributor, keep,
        ),
        setup, rig.surveyor, contributor, trips, rig.hud, rig.cluster, CarChoiceStore(context), LiveRange(car.vehicle, scope),
        CarHealthMonitor(context, car.vehicle, trips, scope), IgnitionSupervisor(AndroidIgnitionServiceControl(context), scope),
        ProcessLifetime(context, StartPrefs(context), rig.arming), VehicleLayoutStore(context), voice.figures, voice.controller,
        voice.assistant, rig.translation, SupportSender(context), car.licence, car.gate, carStatus,
        RemoteControlLoop(car.licence, LicenceClient(), car.gate, writer, car.vehicle, carStatus, SentryState(car.adb), scope),
        UpdateManager(context, LicenceClient(), car.licence, UpdateStore(context), car.vehicle, scope),
        GmsCoreBatteryExemption(context, car.adb, car.supervisor, scope),
    )
    val tripsModel = TripsViewModel(trips, context)
}
