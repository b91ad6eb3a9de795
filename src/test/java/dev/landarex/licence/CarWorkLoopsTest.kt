package dev.landarex.licence

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dagger.Lazy
import dev.landarex.TestCarWork
import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.car.VehicleWriter
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.cluster.DashboardHost
import dev.landarex.core.poll.VehicleState
import dev.landarex.hud.HudPrefs
import dev.landarex.service.AutoStartArming
import dev.landarex.service.StartPrefs
import dev.landarex.stubs.LicenceServerStub
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A4 and A5, started as LandaRexApp.startCarWork starts them, against the licence server's
 * stand-in, which refuses every token: the licence stays in force, so nothing is queued, posted
 * or polled. The car stand-in doesn't exist yet; the car counts as off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarWorkLoopsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val server = LicenceServerStub().apply { pointAppAt("licence") }
    private val car = TestCarWork(context, scope)
    private val vehicleState = MutableStateFlow(VehicleState.UNKNOWN)

    private fun reporter(): CarStatusReporter {
        val arming = AutoStartArming(context, StartPrefs(context), HudPrefs(context), ClusterPrefs(context))
        return CarStatusReporter(
            context, car.licence, LicenceClient(), scope, car.gate, SentryState(car.adb), car.supervisor,
            Lazy<DashboardHost> { error("no dashboard in this test") },
            Lazy { AdbKeepWatcher(context, car.adb, car.supervisor, scope, arming) },
        )
    }

    @After
    fun tearDown() {
        server.close()
        scope.cancel()
    }

    @Test
    fun carStatusSharingSwitchedOnQueuesAndPostsNothingWithoutAValidLicence() {
        val reporter = reporter()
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
        val loop = RemoteControlLoop(
            car.licence, LicenceClient(), car.gate,
            VehicleWriter(context, car.supervisor, car.vehicle, car.addressBook, car.gate), car.vehicle,
            reporter(), SentryState(car.adb), scope,
        )

        loop.start(vehicleState)
        Thread.sleep(500)

        val dump = loop.dump()
        assertFalse(dump.running)
        assertTrue(dump.notRunningBecause!!.isNotEmpty())
        assertTrue(server.requests.none { it.path.startsWith("/api/v1/car/commands") })
        assertFalse(File(context.filesDir, "write-audit.log").exists())
    }
}
