package dev.landarex

import android.content.Context
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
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
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.licence.DeviceIdentity
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.LicenceStore
import dev.landarex.licence.VinFinder
import kotlinx.coroutines.CoroutineScope

/**
 * The car-work singletons built the way the app's Hilt component builds them, for tests of the
 * background parts until that component is in the build. No licence is held, so the gate is locked.
 */
class TestCarWork(val context: Context, val scope: CoroutineScope) {
    val adb = AdbClient(AdbKeyStore(context))
    val helperPrefs = HelperPrefs(context)
    val supervisor = HelperSupervisor(context, adb, HelperBinderChannel(AppTokenStore(helperPrefs)), helperPrefs)
    val licence = LicenceManager(
        context, LicenceStore(context), LicenceClient(), DeviceIdentity(context), VinFinder(supervisor, adb), scope,
    )
    val gate = LicenceGate(licence, scope)
    val addressBook = AddressBook()
    private val helper = HelperTransport(supervisor)
    private val shell = ShellTransport(adb, VehicleServiceName())
    private val catalogues = CatalogueRepository(context, supervisor)
    val vehicle = VehicleRepository(
        context, scope, addressBook, helper, shell, supervisor, helperPrefs, catalogues,
        AddressResolutionRunner(catalogues, addressBook, helper, shell),
    )
}
