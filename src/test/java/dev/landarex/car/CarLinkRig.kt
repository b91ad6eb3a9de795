@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package dev.landarex.car

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.stubs.HeadUnitStub
import dev.landarex.stubs.HelperLaunchStub
import dev.landarex.stubs.VehicleServiceStub
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * The test application: it plays the part of the app's Hilt component for the one manifest
 * receiver the car link needs, car/HelperBinderReceiver (LandaRexApp and its component are not in
 * the build yet), handing it the rig's HelperBinderChannel.
 */
class CarLinkApp : Application(), GeneratedComponentManager<Any> {
    var channel: HelperBinderChannel? = null

    override fun generatedComponent(): Any = object : HelperBinderReceiver_GeneratedInjector {
        override fun injectHelperBinderReceiver(helperBinderReceiver: HelperBinderReceiver) {
            helperBinderReceiver.holder = channel!!
        }
    }
}

/**
 * The car's stand-in (head unit with its ADB daemon, app_process, vehicle service) and the app's
 * car singletons built the way its Hilt component builds them, pointed at the stand-in through the
 * app's setting (AdbClient's port).
 */
class CarLinkRig : Closeable {
    val context: Context = ApplicationProvider.getApplicationContext()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val head = HeadUnitStub().pointAppAt()
    val launcher = HelperLaunchStub.install(head)
    val car = VehicleServiceStub()

    val prefs = HelperPrefs(context)
    val channel = HelperBinderChannel(AppTokenStore(prefs)).also { (context as CarLinkApp).channel = it }
    val adb = AdbClient(AdbKeyStore(context))
    val supervisor = HelperSupervisor(context, adb, channel, prefs)
    val addressBook = AddressBook()
    val helperTransport = HelperTransport(supervisor)
    val shellTransport = ShellTransport(adb, VehicleServiceName())
    val catalogues = CatalogueRepository(context, supervisor)
    val resolver = AddressResolutionRunner(catalogues, addressBook, helperTransport, shellTransport)
    val vehicle = VehicleRepository(
        context, scope, addressBook, helperTransport, shellTransport, supervisor, prefs, catalogues, resolver,
    )
    val surveyor = CapabilitySurveyor(
        context, HelperClusterPort(context, supervisor, scope) { error("no dashboards in the car-link tests") },
        vehicle, catalogues, CapabilityStore(context),
    )
    val setup = SetupCoordinator(prefs, adb, supervisor, catalogues, resolver, addressBook, surveyor)

    init {
        head.packages[context.packageName] = context.packageManager.getPackageInfo(context.packageName, 0)
            .applicationInfo?.sourceDir ?: "/data/app/${context.packageName}/base.apk"
    }

    override fun close() {
        vehicle.stop()
        scope.cancel()
        adb.forget()
        car.close()
        head.close()
    }
}
