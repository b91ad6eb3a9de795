package dev.landarex.sound

import android.app.Application
import android.content.Context
import android.view.WindowManager
import androidx.test.core.app.ApplicationProvider
import dagger.Lazy
import dev.landarex.TestCarWork
import dev.landarex.voice.VoiceController
import dev.landarex.widget.AppVisibility
import dev.landarex.widget.WidgetPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * K1 as the ignition service starts it: engine sound and its floating switch switched on, overlay
 * allowed, but no licence for the sound: nothing plays and no switch is put on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EngineSoundFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun withoutASoundLicenceTheSwitchedOnFeatureShowsNoFloatingSwitch() {
        val car = TestCarWork(context, scope)
        val prefs = EngineSoundPrefs(context).apply { setEnabled(true); setFloatingSwitch(true) }
        ShadowSettings.setCanDrawOverlays(true)
        val sound = EngineSoundFeature(
            context, scope, prefs, car.vehicle, car.gate, Lazy<VoiceController> { error("no voice session") },
            AppVisibility(), WidgetPrefs(context),
        )

        sound.start()
        // Past the switch's start grace (2 s) and a few of its ticks.
        Thread.sleep(3_000)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views.isEmpty())
        sound.stop()
    }
}
