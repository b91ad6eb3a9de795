/*
 * Runs activation and the licence check against LicenceServerStub, which refuses everything. Each
 * test checks both the app's reaction and the request it sent. A refused key leaves the licence
 * Unactivated, and a refused held token is revoked and becomes Invalid. In both cases the gate
 * stays LOCKED.
 */
package dev.landarex.licence

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.CheckEffect
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.licence.Json
import dev.landarex.core.licence.NormalisedKey
import dev.landarex.core.licence.ServerVerdict
import dev.landarex.core.licence.Validity
import dev.landarex.stubs.LicenceServerStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Activation and the licence check against the licence server's stand-in, which refuses every key and every token. */
@RunWith(RobolectricTestRunner::class)
class LicenceServerRefusalTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * pointAppAt sends the app's licence requests to this server, so the test can inspect them in
     * requests; tearDown closes the server after each test.
     */
    private val server = LicenceServerStub().apply { pointAppAt("licence") }

    @After
    fun tearDown() = server.close()

    /** The app's licence manager and gate, or those [component] holds. */
    private fun gateOver(component: Any = AppGraph.app.generatedComponent()): Pair<LicenceManager, LicenceGate> =
        AppGraph.get<LicenceManager>(component) to AppGraph.get<LicenceGate>(component)

    @Test
    fun activationWithAKeyAndAVinIsRefusedAndTheGateStaysLocked() {
        val (manager, gate) = gateOver()

        // The key is passed already split into a prefix and sixteen digits. The request body sent
        // to the server shows it joined as DLAB-0000-0000-0000-0000.
        val result = runBlocking { manager.activate(NormalisedKey("DLAB", "0000000000000000"), "LGXCE4CB0N0000001", "manual") }

        // The server's refusal is reported as WRONG_KEY, and the status is left unchanged.
        assertEquals(LicenceManager.Activation.Failed(ActivationProblem.WRONG_KEY), result)
        assertEquals(Validity.Unactivated, manager.status.value.validity)
        assertEquals(GateState.LOCKED, gate.state.value)
        val sent = Json.parseObject(server.requests.single { it.path == "/api/v1/license/activate" }.text)!!
        assertEquals("DLAB-0000-0000-0000-0000", sent["key"])
        assertEquals("LGXCE4CB0N0000001", sent["vin"])
    }

    @Test
    fun checkNowOfAHeldTokenIsRefusedAndTheGateStaysLocked() {
        // A token written straight into the store, as an earlier activation would have left one.
        context.getSharedPreferences("drivelab.licence", Context.MODE_PRIVATE).edit()
            .putString("token", "eyJ2IjoyfQ.c2lnbmF0dXJl").putString("vin", "LGXCE4CB0N0000001")
            .putString("vinSource", "manual").commit()
        // At the app's next start.
        val (manager, gate) = gateOver(AppGraph.restarted())

        // check sends the held token to the validate endpoint, and the rejection comes back as
        // Revoke with TOKEN_REJECTED.
        val effect = runBlocking { manager.check() }

        assertEquals(CheckEffect.Revoke(ServerVerdict.TOKEN_REJECTED), effect)
        assertTrue(manager.status.value.validity is Validity.Invalid)
        // checking is cleared once the answer has arrived, so no check is left marked as in
        // progress.
        assertFalse(manager.status.value.checking)
        assertEquals(GateState.LOCKED, gate.state.value)
        assertFalse(gate.allows(GatedEntry.MAIN_INTERFACE))
        val sent = Json.parseObject(server.requests.single { it.path == "/api/v1/license/validate" }.text)!!
        assertEquals("eyJ2IjoyfQ.c2lnbmF0dXJl", sent["token"])
    }
}
