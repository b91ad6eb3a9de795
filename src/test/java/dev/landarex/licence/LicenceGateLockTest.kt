/*
 * Checks the licence gate twice: with no licence, and with a token put straight into the stored
 * preferences. In both cases the gate stays LOCKED, and only entries that need no licence, such as
 * ACTIVATION, pass.
 */
package dev.landarex.licence

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.licence.Validity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenceGateLockTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The app's licence manager and gate, or those [component] holds. */
    private fun gateOver(component: Any = AppGraph.app.generatedComponent()): Pair<LicenceManager, LicenceGate> =
        AppGraph.get<LicenceManager>(component) to AppGraph.get<LicenceGate>(component)

    @Test
    fun withoutALicenceOrWithAForgedTokenOnlyTheUnlicensedEntriesPass() {
        val (manager, gate) = gateOver()
        // A fresh app holds no token, so its validity is Unactivated.
        assertEquals(Validity.Unactivated, manager.status.value.validity)
        assertEquals(GateState.LOCKED, gate.state.value)
        // Car work at start and the ignition service are both gated, while activation stays open
        // so that a licence can still be entered.
        assertFalse(gate.allows(GatedEntry.CAR_WORK_AT_START))
        assertFalse(gate.allows(GatedEntry.IGNITION_SERVICE))
        assertTrue(gate.allows(GatedEntry.ACTIVATION))

        // A token written straight into the store is not signed by the licence server.
        context.getSharedPreferences("drivelab.licence", Context.MODE_PRIVATE).edit()
            .putString("token", "eyJ2IjoyfQ.c2lnbmF0dXJl").putString("vin", "LGXCE4CB0N0000001")
            .putString("vinSource", "manual").commit()
        // At the app's next start.
        val (forged, forgedGate) = gateOver(AppGraph.restarted())
        // A restarted component reads the stored token at start. Because the token is not signed
        // by the licence server, it counts as Invalid and tokenWhileValid hands out nothing.
        assertTrue(forged.status.value.validity is Validity.Invalid)
        assertEquals(null, forged.tokenWhileValid())
        assertEquals(GateState.LOCKED, forgedGate.state.value)
        assertFalse(forgedGate.allows(GatedEntry.MAIN_INTERFACE))
    }
}
