package dev.landarex.ui

import android.os.Looper
import dev.landarex.AppGraph
import dev.landarex.car.CarLinkRig
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.Json
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.LicenceServerStub
import dev.landarex.stubs.ShadowServiceManagerStub
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The VIN step of activation through ActivationViewModel: the automatic search and "read again"
 * through the helper against the car's stand-in, typing the VIN, and the check-digit confirmation
 * before it is sent.
 */
@RunWith(RobolectricTestRunner::class)
class ActivationVinTest {

    private val server = LicenceServerStub().apply { pointAppAt("licence") }

    @After
    fun tearDown() = server.close()

    /** The view model as the app's Hilt component builds it; the car answers only when a [CarLinkRig] stands in. */
    private fun model(): ActivationViewModel = AppGraph.viewModels()[ActivationViewModel::class.java]

    @Test
    fun aTypedVinWithAWrongCheckDigitIsSentOnlyOnceConfirmed() {
        val vm = model()
        vm.typeVin()
        assertEquals(ActivationViewModel.VinStep.TYPING, vm.ui.value.vinStep)
        // The key is the checksum fixture of core/licence/LicenceTokenTest; the stand-in refuses every key.
        vm.onKey("DLAB-7K2M-9QX4-RT8W-3PZZ")
        // 1M8GDM9AXKP042788 with its check digit X changed to 1.
        vm.onVin("1M8GDM9A1KP042788")

        vm.activate()
        assertTrue(vm.ui.value.checkDigitWarning)
        assertFalse(vm.ui.value.busy)
        assertTrue(server.requests.none { it.path == "/api/v1/license/activate" })

        vm.confirmCheckDigit(true)
        vm.activate()
        // The request runs off the main thread; its answer lands on the main looper.
        val until = System.currentTimeMillis() + 20_000
        while (vm.ui.value.busy && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val sent = Json.parseObject(server.requests.single { it.path == "/api/v1/license/activate" }.text)!!
        assertEquals("1M8GDM9A1KP042788", sent["vin"])
        assertEquals(ActivationProblem.WRONG_KEY, vm.ui.value.problem)
    }

    @Test
    @Config(shadows = [ShadowServiceManagerStub::class])
    fun theAutomaticSearchFindsTheCarsVinAndReadAgainReadsItAnew() {
        val car = CarLinkRig()
        try {
            car.head.allowNewKeys = true
            car.head.properties["persist.sys.cloud.last_vin"] = "1M8GDM9AXKP042788"
            // Opening the screen searches: the helper is brought up over ADB and asked.
            val vm = model()
            pump { vm.ui.first { !it.searching } }
            assertEquals(ActivationViewModel.VinStep.FOUND, vm.ui.value.vinStep)
            assertEquals("1M8GDM9AXKP042788", vm.ui.value.foundVin)
            assertEquals(1, car.launcher.started.size)

            car.head.properties["persist.sys.cloud.last_vin"] = "11111111111111111"
            pump { vm.readVin(); vm.ui.first { !it.searching } }
            assertEquals("11111111111111111", vm.ui.value.foundVin)
            assertEquals(1, car.launcher.started.size)
        } finally {
            car.close()
        }
    }
}
