package dev.landarex.licence

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.car.AppTokenStore
import dev.landarex.car.HelperPrefs
import dev.landarex.car.HelperSupervisor
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.licence.Validity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LicenceGateLockTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun gateOver(scope: CoroutineScope): Pair<LicenceManager, LicenceGate> {
        val adb = AdbClient(AdbKeyStore(context))
        val prefs = HelperPrefs(context)
        val supervisor = HelperSupervisor(context, adb, HelperBinderChannel(AppTokenStore(prefs)), prefs)
        val manager = LicenceManager(
            context, LicenceStore(context), LicenceClient(), DeviceIdentity(context),
            VinFinder(supervisor, adb), scope,
        )
        return manager to LicenceGate(manager, scope)
    }

    @Test
    fun withoutALicenceOrWithAForgedTokenOnlyTheUnlicensedEntriesPass() {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        try {
            val (manager, gate) = gateOver(scope)
            assertEquals(Validity.Unactivated, manager.status.value.validity)
            assertEquals(GateState.LOCKED, gate.state.value)
            assertFalse(gate.allows(GatedEntry.CAR_WORK_AT_START))
            assertFalse(gate.allows(GatedEntry.IGNITION_SERVICE))
            assertTrue(gate.allows(GatedEntry.ACTIVATION))

            // A token written straight into the store is not signed by the licence server.
            context.getSharedPreferences("drivelab.licence", Context.MODE_PRIVATE).edit()
                .putString("token", "eyJ2IjoyfQ.c2lnbmF0dXJl").putString("vin", "LGXCE4CB0N0000001")
                .putString("vinSource", "manual").commit()
            val (forged, forgedGate) = gateOver(scope)
            assertTrue(forged.status.value.validity is Validity.Invalid)
            assertEquals(null, forged.tokenWhileValid())
            assertEquals(GateState.LOCKED, forgedGate.state.value)
            assertFalse(forgedGate.allows(GatedEntry.MAIN_INTERFACE))
        } finally {
            scope.cancel()
        }
    }
}
