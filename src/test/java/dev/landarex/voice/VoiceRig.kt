package dev.landarex.voice

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.assistant.AssistantController
import dev.landarex.assistant.AssistantPrefs
import dev.landarex.assistant.DriverMemory
import dev.landarex.car.AddressBook
import dev.landarex.car.AddressResolutionRunner
import dev.landarex.car.AppTokenStore
import dev.landarex.car.CatalogueRepository
import dev.landarex.car.HelperPrefs
import dev.landarex.car.HelperSupervisor
import dev.landarex.car.HelperTransport
import dev.landarex.car.ShellTransport
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleServiceName
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterController
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.cluster.DashboardFeed
import dev.landarex.cluster.DashboardHost
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.hearing.ArmenianEar
import dev.landarex.hearing.HearingFilesStore
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.licence.DeviceIdentity
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.LicenceStore
import dev.landarex.licence.VinFinder
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import dev.landarex.widget.AppVisibility
import kotlinx.coroutines.CoroutineScope

/**
 * The voice singletons built the way the app's Hilt component builds them, on this machine's
 * Robolectric host, with no licence (the licence server is never reached: nothing is stored).
 */
class VoiceRig(val scope: CoroutineScope, given: HelperSupervisor? = null) {
    val context: Context = ApplicationProvider.getApplicationContext()
    val adb = AdbClient(AdbKeyStore(context))
    val helperPrefs = HelperPrefs(context)
    /** The helper's supervisor: the app's own over no car, or one linked to the car's stand-in. */
    val supervisor = given ?: HelperSupervisor(context, adb, HelperBinderChannel(AppTokenStore(helperPrefs)), helperPrefs)
    val licence = LicenceManager(context, LicenceStore(context), LicenceClient(), DeviceIdentity(context), VinFinder(supervisor, adb), scope)
    val gate = LicenceGate(licence, scope)
    val addressBook = AddressBook()
    val helperTransport = HelperTransport(supervisor)
    val shellTransport = ShellTransport(adb, VehicleServiceName())
    val catalogues = CatalogueRepository(context, supervisor)
    val vehicle = VehicleRepository(
        context, scope, addressBook, helperTransport, shellTransport, supervisor, helperPrefs, catalogues,
        AddressResolutionRunner(catalogues, addressBook, helperTransport, shellTransport),
    )
    val writer = VehicleWriter(context, supervisor, vehicle, addressBook, gate)
    val clusterPrefs = ClusterPrefs(context)
    val dashboards: DashboardHost by lazy {
        DashboardHost(
            context, scope, clusterPrefs,
            DashboardFeed(vehicle, LiveRange(vehicle, scope), TripsFeature(context, scope, "test"), scope, clusterPrefs),
            gate,
        )
    }
    val cluster = ClusterController(context, HelperClusterPort(context, supervisor, scope) { dashboards }, clusterPrefs, scope, supervisor, dashboards, gate)
    val voicePrefs = VoicePrefs(context)
    val figures = VoiceFiguresStore()
    val hearingFiles = HearingFilesStore(context, scope)
    val assistant = AssistantController(
        context, AssistantPrefs(context), voicePrefs, DriverMemory(context), vehicle, figures, cluster, gate,
        licence, scope, ArmenianEar(context, hearingFiles, scope),
    )
    private var controllerRef: VoiceController? = null
    val router = VoiceSessionRouter(context, AppVisibility(), dagger.Lazy { controllerRef!! }, scope)
    val controller = VoiceController(
        context, voicePrefs, VoiceModelStore(context, scope), vehicle, writer, figures, router, cluster,
        AssistantDefaultPort(supervisor), VoiceJournalStore(context), scope, gate, assistant, hearingFiles,
    ).also { controllerRef = it }
}
