package dev.landarex.car

import dev.landarex.AppGraph
import dev.landarex.adb.AdbClient
import dev.landarex.stubs.HeadUnitStub
import dev.landarex.stubs.HelperLaunchStub
import dev.landarex.stubs.VehicleServiceStub
import java.io.Closeable
import kotlinx.coroutines.cancel

/**
 * The car's stand-in (head unit with its ADB daemon, app_process, vehicle service), the app pointed
 * at it through its setting (AdbClient's port), and the app's own car singletons.
 */
class CarLinkRig : Closeable {
    val context = AppGraph.app

    val head = HeadUnitStub().pointAppAt()
    val launcher = HelperLaunchStub.install(head)
    val car = VehicleServiceStub()

    val scope = context.scopeRef.get()
    val prefs = AppGraph.get<HelperPrefs>()
    val adb = AppGraph.get<AdbClient>()
    val supervisor = context.supervisorRef.get()
    val vehicle = context.vehicleRef.get()
    val setup = context.setupRef.get()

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
