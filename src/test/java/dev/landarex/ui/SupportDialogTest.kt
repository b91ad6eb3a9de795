package dev.landarex.ui

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
import dev.landarex.stubs.SupportHostStub
import dev.landarex.ui.theme.LandaRexTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config


/** B1: a support bundle with a note, sent from the support dialog to the support host's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportDialogTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val host = SupportHostStub().apply { pointAppAt("support") }

    @After
    fun tearDown() {
        host.close()
        scope.cancel()
    }

    /** The activation view model as the app's Hilt component wires it; it hosts the same dialog. */
    private fun model(): ActivationViewModel {
        val adb = AdbClient(AdbKeyStore(context))
        val prefs = HelperPrefs(context)
        val channel = HelperBinderChannel(AppTokenStore(prefs))
        val supervisor = HelperSupervisor(context, adb, channel, prefs)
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
    fun aNoteIsSentWithTheBundleAndTheCodeTheHostAnswersShows() {
        val vm = model()
        vm.openSupport()
        rule.setContent {
            val ui by vm.support.collectAsState()
            LandaRexTheme(dark = true) { SupportSendDialog(ui, vm::sendSupport, vm::openSupport, vm::dismissSupport) }
        }

        rule.onNode(hasSetTextAction()).performTextInput("The cluster stays dark")
        rule.onNodeWithText("Send").performClick()
        // The send's answer lands on the view model's main dispatcher: the main looper is run while waiting.
        rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); vm.support.value is SupportUi.Sent }

        val bundle = host.bundles.single()
        assertTrue(bundle.meta.contains("The cluster stays dark"))
        rule.onNodeWithText(bundle.code).assertExists()
    }
}
