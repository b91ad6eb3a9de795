package dev.landarex.car

import dev.landarex.AppGraph
import dev.landarex.core.bydauto.BydAutoDevices
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.resolve.ResolutionDecision
import dev.landarex.core.safety.WriteRefusal
import dev.landarex.core.safety.WriteReport
import dev.landarex.core.safety.WriteTable
import dev.landarex.core.setup.SetupFailure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import dev.landarex.core.setup.SetupStage
import dev.landarex.core.setup.SetupState
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import dev.landarex.ui.text.Sayer
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The car link is set up against the car's stand-in, stage by stage, by SetupCoordinator. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceManagerStub::class])
class CarLinkSetupTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own rig; close runs after
     * each one.
     */
    private val rig = CarLinkRig()

    private companion object {
        val SOC = DefaultParams.BY_NAME.getValue("soc").default
        val ODOMETER = DefaultParams.BY_NAME.getValue("odometer").default
        val AUX = DefaultParams.BY_NAME.getValue("auxVoltageV").default
        val AC_POWER = DefaultParams.BY_NAME.getValue("acPower").default
        val CLIMATE_POWER = WriteTable.BY_ACTION.getValue("climate.power")
    }

    @After fun close() = rig.close()

    @Test
    fun setUpRunsEveryStageToReadyAgainstTheStandIn() {
        rig.head.allowNewKeys = true
        val stages = mutableListOf<SetupState>()
        val result = pump {
            // The Unconfined collector starts at once and records each state the setup emits; it
            // is cancelled once run returns.
            val watch = rig.scope.launch(Dispatchers.Unconfined) { rig.setup.state.collect { stages += it } }
            rig.setup.run().also { watch.cancel() }
        }

        // The message carries the last helper start failure, so a failed run shows its cause.
        assertTrue("$result / ${rig.prefs.lastStartFailure}", result is SetupState.Succeeded)
        // distinct keeps first appearances in order, so this holds only if each stage ran and in
        // SetupStage's declared order.
        assertEquals(
            SetupStage.entries.toList(),
            stages.filterIsInstance<SetupState.Running>().map { it.stage }.distinct(),
        )
        result as SetupState.Succeeded
        // The very first command sent to the head unit is the fingerprint getprop.
        assertEquals("getprop 'ro.build.fingerprint'", rig.head.commands.first())
        assertTrue(result.symbolsReported > 0)
        // One read for each known device id.
        assertEquals(BydAutoDevices.KNOWN_DEVICE_IDS.size, result.deviceIdsRead)
        // The stand-in's features stand at the app's default addresses: the catalogue confirms them and moves none.
        assertEquals(result.symbolsUsable, AppGraph.get<AddressBook>().records.count { it.decision == ResolutionDecision.KEPT_CATALOGUE_AGREES })
        assertEquals(0, result.parametersMatched)
        // Exactly one helper launch for the whole setup.
        assertEquals(1, rig.launcher.started.size)
    }

    @Test
    fun aWriteFromBehindTheGateChangesTheCarAndTheNextPollShowsIt() {
        rig.head.allowNewKeys = true
        rig.car.setFloat(SOC.device, SOC.fid, 80f)
        rig.car[ODOMETER.device, ODOMETER.fid] = 123_456
        rig.car.setFloat(AUX.device, AUX.fid, 12.5f)
        rig.car[AC_POWER.device, AC_POWER.fid] = 0
        // The car reports the climate switch's effect on the AC power state.
        rig.car.follow(CLIMATE_POWER.device, CLIMATE_POWER.fid, AC_POWER.device, AC_POWER.fid)
        pump { rig.setup.run() }
        rig.vehicle.start()
        // Polled values are doubles, so the integer 0 written to the car shows as 0.0.
        pump { rig.vehicle.state.first { it.snapshot?.get("acPower") == 0.0 } }

        // Without a licence the app's writer refuses before anything reaches the car.
        val writer = AppGraph.get<VehicleWriter>()
        val refused = pump { writer.perform("climate.power", 1) }
        assertEquals(WriteRefusal.NOT_LICENSED, (refused as WriteReport.Refused).reason)
        // No write reached the car, so the refusal happened in the app before any dispatch.
        assertTrue(rig.car.writes.isEmpty())

        // Behind the gate: the write VehicleWriter dispatches, through the helper.
        val status = pump { rig.supervisor.helperFor(HelperOp.WRITE_ONE)!!.writeOne(CLIMATE_POWER.device, CLIMATE_POWER.fid, 1) }
        assertEquals(1, status.single())
        assertEquals(1, rig.car[AC_POWER.device, AC_POWER.fid])
        // Asks for a poll now instead of waiting for the next scheduled one.
        rig.vehicle.pollNow(5_000)
        pump { rig.vehicle.state.first { it.snapshot?.get("acPower") == 1.0 } }
    }

    @Test
    fun aRefusedKeyStopsAtConnecting() {
        // allowNewKeys is left at its default here, so the head unit refuses the key.
        val result = pump { rig.setup.run() }

        result as SetupState.Failed
        assertEquals(SetupFailure.NO_ADB, result.reason)
        // The key is refused once and setup stops there, so no helper is ever launched.
        assertEquals(1, rig.head.refusedKeys)
        assertTrue(rig.launcher.started.isEmpty())
    }

    @Test
    fun aSelfTestWithNoHelperSaysWhyOnTheCard() {
        // No setup has run, so the supervisor has no helper to reach.
        val report = pump { rig.supervisor.selfTest() }

        // The report says exactly one thing, rendered to text through Sayer.
        val line = Sayer(rig.context).of(report.said().single())
        assertTrue(line, line.endsWith(": the privileged helper is not reachable"))
    }
}
