package dev.landarex.car

import dev.landarex.core.licence.CarPoll
import dev.landarex.core.param.DefaultParams
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The car poll as startCarWork starts it (FeatureWork → VehicleRepository), against the car's stand-in:
 * without a licence the poll reads only what the licence check needs (ignition, gear, charge, ...),
 * and the published live state carries the car's values.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceManagerStub::class])
class CarPollTest {

    private val rig = CarLinkRig()

    @After fun close() = rig.close()

    @Test
    fun withoutALicenceThePollPublishesTheCarsIgnitionAndGearOnly() {
        val power = DefaultParams.BY_NAME.getValue("powerState").default
        val gear = DefaultParams.BY_NAME.getValue("gear").default
        val soc = DefaultParams.BY_NAME.getValue("soc").default
        val acPower = DefaultParams.BY_NAME.getValue("acPower").default
        rig.head.allowNewKeys = true
        rig.car[power.device, power.fid] = 2
        rig.car[gear.device, gear.fid] = 4
        rig.car.setFloat(soc.device, soc.fid, 80f)
        rig.car[acPower.device, acPower.fid] = 1
        pump { rig.setup.run() }
        rig.context.featureWorkRef.get().start()
        val state = pump { rig.vehicle.state.first { it.snapshot?.powerState != null } }

        assertEquals(CarPoll.LICENCE_ONLY, rig.vehicle.poll)
        assertTrue(state.transportAnswering)
        assertEquals(2, state.snapshot!!.powerState)
        assertEquals(4, state.snapshot!!.gear)
        assertEquals(80.0, state.snapshot!!.soc!!, 0.01)
        // Not one of the licence check's reads: left to the full poll.
        assertNull(state.snapshot!!["acPower"])
    }
}
