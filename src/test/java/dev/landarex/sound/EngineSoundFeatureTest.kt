package dev.landarex.sound

import android.content.Context
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.engine.EngineSoundRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The engine-sound feature as the ignition service starts it: engine sound and its floating switch
 * switched on, overlay allowed, but no licence for the sound: nothing plays and no switch is put on
 * the screen.
 */
@RunWith(RobolectricTestRunner::class)
class EngineSoundFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutASoundLicenceTheSwitchedOnFeatureShowsNoFloatingSwitch() {
        AppGraph.get<EngineSoundPrefs>().apply { setEnabled(true); setFloatingSwitch(true) }
        ShadowSettings.setCanDrawOverlays(true)
        val sound = AppGraph.get<EngineSoundFeature>()

        sound.start()
        // Past the switch's start grace (2 s) and a few of its ticks.
        Thread.sleep(3_000)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views.isEmpty())
        sound.stop()
    }

    @Test
    fun withoutASoundLicenceTheSwitchedOnFeatureIsNotReportedAsPlaying() {
        AppGraph.get<EngineSoundPrefs>().setEnabled(true)
        val sound = AppGraph.get<EngineSoundFeature>()

        sound.start()
        // The supervision and the status run on the app's background scope.
        Thread.sleep(1_000)

        assertEquals(EngineSoundRules.Status.OFF, sound.ui.value.status)
        sound.stop()
    }
}
