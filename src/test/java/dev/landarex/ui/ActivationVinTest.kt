package dev.landarex.ui

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dagger.Lazy
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.car.AddressBook
import dev.landarex.car.AddressResolutionRunner
import dev.landarex.car.AppTokenStore
import dev.landarex.car.CapabilityStore
import dev.landarex.car.CapabilitySurveyor_Factory
import dev.landarex.car.CarLinkApp
import dev.landarex.car.CarLinkRig
import dev.landarex.car.CatalogueContributor
import dev.landarex.car.CatalogueRepository
import dev.landarex.car.DiagnosticsStore
import dev.landarex.car.HelperPrefs
import dev.landarex.car.HelperSupervisor
import dev.landarex.car.HelperTransport
import dev.landarex.car.SetupCoordinator
import dev.landarex.car.ShellTransport
import dev.landarex.car.SupportSender
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleServiceName
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.cluster.DashboardHost
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.Json
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.hud.HudPrefs
import dev.landarex.licence.DeviceIdentity
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.LicenceStore
import dev.landarex.licence.VinFinder
import dev.landarex.service.AutoStartArming
import dev.landarex.service.StartPrefs
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.LicenceServerStub
import dev.landarex.stubs.ShadowServiceManagerStub
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A2 through ActivationViewModel: the automatic search and "read again" through the helper against
 * the car's stand-in, typing the VIN, and the check-digit confirmation before it is sent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationVinTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val server = LicenceServerStub().apply { pointAppAt("licence") }

    @After
    fun tearDown() {
        server.close()
        scope.cancel()
    }

    /** The view model wired as the app's Hilt component wires it; no car answers here unless [car] is given. */
    private fun model(car: CarLinkRig? = null): ActivationViewModel {
        val adb = car?.adb ?: AdbClient(AdbKeyStore(context))
        val prefs = car?.prefs ?: HelperPrefs(context)
        val channel = car?.channel ?: HelperBinderChannel(AppTokenStore(prefs))
        val supervisor = car?.supervisor ?: HelperSupervisor(context, adb, channel, prefs)
        val licence = LicenceManager(
            context, LicenceStore(context), LicenceClient(), DeviceIdentity(context), VinFinder(supervisor, adb), scope,
        )
        val gate = LicenceGate(licence, scope)
        val book = AddressBook()
        val helper = HelperTransport(supervisor)
        val shell = ShellTransport(adb, VehicleServiceName())
        val catalogues = CatalogueRepository(context, supervisor)
        val resolver = AddressResolutionRunner(catalogues, book, helper, shell)
        val vehicle = VehicleRepository(context, scope, book, helper, shell, supervisor, prefs, catalogues, resolver)
        val port = HelperClusterPort(context, supervisor, scope, Lazy<DashboardHost> { error("no dashboard here") })
        val surveyor = CapabilitySurveyor_Factory.newInstance(context, port, vehicle, catalogues, CapabilityStore(context))
        val arming = AutoStartArming(context, StartPrefs(context), HudPrefs(context), ClusterPrefs(context))
        val diagnostics = DiagnosticsStore(
            adb, supervisor, channel, prefs, catalogues, book, resolver, vehicle,
            VehicleWriter(context, supervisor, vehicle, book, gate),
            SetupCoordinator(prefs, adb, supervisor, catalogues, resolver, book, surveyor),
            CatalogueContributor(prefs, catalogues), AdbKeepWatcher(context, adb, supervisor, scope, arming),
        )
        return ActivationViewModel(licence, gate, diagnostics, SupportSender(context))
    }

    @Test
    fun aTypedVinWithAWrongCheckDigitIsSentOnlyOnceConfirmed() {
        val vm = model()
        vm.typeVin()
        assertEquals(ActivationViewModel.VinStep.TYPING, vm.ui.value.vinStep)
        // The key is the checksum fixture of core/licence/LicenceTokenTest; the stand-in refuses every key.
        vm.onKey("DLAB-7K2M-9QX4-RT8W-3PZZ")
        // 1M8GDM9AXKP042788 with its check digit X changed to 1.
        vm.onVin("1M8GDM9A1KP042788")

        vm.activate()
        assertTrue(vm.ui.value.checkDigitWarning)
        assertFalse(vm.ui.value.busy)
        assertTrue(server.requests.none { it.path == "/api/v1/license/activate" })

        vm.confirmCheckDigit(true)
        vm.activate()
        // The request runs off the main thread; its answer lands on the main looper.
        val until = System.currentTimeMillis() + 20_000
        while (vm.ui.value.busy && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val sent = Json.parseObject(server.requests.single { it.path == "/api/v1/license/activate" }.text)!!
        assertEquals("1M8GDM9A1KP042788", sent["vin"])
        assertEquals(ActivationProblem.WRONG_KEY, vm.ui.value.problem)
    }

    @Test
    @Config(application = CarLinkApp::class, shadows = [ShadowServiceManagerStub::class])
    fun theAutomaticSearchFindsTheCarsVinAndReadAgainReadsItAnew() {
        val car = CarLinkRig()
        try {
            car.head.allowNewKeys = true
            car.head.properties["persist.sys.cloud.last_vin"] = "1M8GDM9AXKP042788"
            // Opening the screen searches: the helper is brought up over ADB and asked.
            val vm = pump { model(car) }
            pump { vm.ui.first { !it.searching } }
            assertEquals(ActivationViewModel.VinStep.FOUND, vm.ui.value.vinStep)
            assertEquals("1M8GDM9AXKP042788", vm.ui.value.foundVin)
            assertEquals(1, car.launcher.started.size)

            car.head.properties["persist.sys.cloud.last_vin"] = "11111111111111111"
            pump { vm.readVin(); vm.ui.first { !it.searching } }
            assertEquals("11111111111111111", vm.ui.value.foundVin)
            assertEquals(1, car.launcher.started.size)
        } finally {
            car.close()
        }
    }
}
