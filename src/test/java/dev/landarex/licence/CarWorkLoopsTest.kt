package dev.landarex.licence

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.poll.VehicleState
import dev.landarex.stubs.LicenceServerStub
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Car status sharing and the remote command loop, started as LandaRexApp.startCarWork starts
 * them, against the licence server's stand-in, which refuses every token: the licence stays in
 * force, so nothing is queued, posted or polled. The car stand-in doesn't exist yet; the car
 * counts as off.
 */
@RunWith(RobolectricTestRunner::class)
class CarWorkLoopsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = LicenceServerStub().apply { pointAppAt("licence") }
    private val vehicleState = MutableStateFlow(VehicleState.UNKNOWN)

    /** The reporter the app's next start builds. */
    private fun reporter(): CarStatusReporter = AppGraph.get(AppGraph.restarted())

    @After
    fun tearDown() = server.close()

    @Test
    fun carStatusSharingSwitchedOnQueuesAndPostsNothingWithoutAValidLicence() {
        val reporter = AppGraph.app.carStatusRef.get()
        reporter.start(vehicleState)

        reporter.setEnabled(true)
        vehicleState.value = VehicleState.UNKNOWN.copy(transportAnswering = true)
        val reported = runBlocking { reporter.reportNow() }
        Thread.sleep(300)

        val dump = reporter.dump()
        assertTrue(dump.switchOn)
        assertEquals("the licence is not valid", dump.blockedBy)
        assertEquals(0, dump.queueLength)
        assertFalse(reported)
        assertFalse(File(context.filesDir, "carstatus/queue-release.json").exists())
        assertTrue(server.requests.none { it.path == "/api/v1/car/status" })
        // The switch is stored: a new reporter reads it back on.
        assertTrue(reporter().enabled.value)
    }

    @Test
    fun aRemoteCommandIsNeitherPolledNorRunWithoutAValidLicence() {
        val loop = AppGraph.app.remoteControlRef.get()

        loop.start(vehicleState)
        Thread.sleep(500)

        val dump = loop.dump()
        assertFalse(dump.running)
        assertTrue(dump.notRunningBecause!!.isNotEmpty())
        assertTrue(server.requests.none { it.path.startsWith("/api/v1/car/commands") })
        assertFalse(File(context.filesDir, "write-audit.log").exists())
    }
}
