package dev.landarex.cluster

import android.view.KeyEvent
import dev.landarex.AppGraph
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The cluster's key service: while the gate is locked, the wheel keys stay the system's, even while learning. */
@RunWith(RobolectricTestRunner::class)
class ClusterKeyServiceTest {

    private val controller = AppGraph.app.clusterRef.get()

    /** The system's calls into the service (protected in AccessibilityService). */
    private fun call(service: ClusterKeyService, name: String, vararg args: Any): Any? =
        ClusterKeyService::class.java.getDeclaredMethod(name, *args.map { it.javaClass }.toTypedArray())
            .apply { isAccessible = true }.invoke(service, *args)

    @Test
    fun withoutALicenceTheKeyServiceLeavesWheelKeysToTheSystem() {
        val service = Robolectric.buildService(ClusterKeyService::class.java).create().get()
        call(service, "onServiceConnected")
        controller.beginLearning()

        assertFalse(call(service, "onKeyEvent", KeyEvent(KeyEvent.ACTION_DOWN, 88)) as Boolean)
        assertFalse(call(service, "onKeyEvent", KeyEvent(KeyEvent.ACTION_UP, 88)) as Boolean)
        assertNull(controller.learned.value)
    }
}
