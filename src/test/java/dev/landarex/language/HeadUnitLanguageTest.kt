/*
 * Drives HeadUnitLanguageViewModel against a CarLinkRig head unit. capture records the current
 * locale. tryRussian writes ru-RU to persist.sys.locale. setItBack restores the captured zh-CN.
 * Each step is checked both in the head unit's properties and in the view model's state.
 */
package dev.landarex.language

import dev.landarex.AppGraph
import dev.landarex.car.CarLinkRig
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import dev.landarex.ui.HeadUnitLanguageViewModel
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The head unit's system language is captured, switched towards Russian and set back, over the helper. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceManagerStub::class])
class HeadUnitLanguageTest {

    private val rig = CarLinkRig()

    @After fun close() = rig.close()

    @Test
    fun captureSwitchAndSetBack() {
        rig.head.allowNewKeys = true
        // The link is converged first, with new keys allowed on the head unit, so that the view
        // model's later calls have a helper to go through.
        assertTrue(pump { rig.supervisor.converge(force = true) })
        val vm = AppGraph.viewModels()[HeadUnitLanguageViewModel::class.java]
        // Each action finishes in the background; settle waits for the first state that is no
        // longer busy and returns that state.
        fun settle() = pump { vm.ui.first { !it.busy } }

        vm.capture()
        assertEquals("zh-CN", settle().before?.persistSysLocale)

        vm.acknowledgeWarning()
        vm.tryRussian()
        val tried = settle()
        assertEquals("ru-RU", rig.head.properties["persist.sys.locale"])
        assertEquals("ru-RU", tried.after?.persistSysLocale)

        vm.setItBack()
        val back = settle()
        assertEquals("zh-CN", rig.head.properties["persist.sys.locale"])
        assertEquals("zh-CN", back.after?.persistSysLocale)
    }
}
