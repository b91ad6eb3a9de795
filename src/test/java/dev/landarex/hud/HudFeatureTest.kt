package dev.landarex.hud

import android.app.Application
import android.app.Notification
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.core.hud.HudStatus
import dev.landarex.stubs.HudGatewayStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * HUD guidance as the ignition service starts it: with the HUD switched on but no licence for guidance, no
 * reader is wanted or granted and the navigators' notifications reach neither channel: the car's
 * gateway (its stand-in) is not bound and gets no frame.
 */
@RunWith(RobolectricTestRunner::class)
class HudFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutAGuidanceLicenceTheSwitchedOnHudStaysOffAndGrantsNothing() {
        AppGraph.get<HudPrefs>().enabled = true
        val store = AppGraph.get<GuidanceStore>()
        val gatewaySide = HudGatewayStub().bindFor(context as Application)
        val hud = AppGraph.get<HudFeature>()
        // The listener as the system creates it: the app's component injects it.
        val listener = Robolectric.buildService(HudNotificationListener::class.java).create().get()

        hud.start()
        listener.onNotificationPosted(posted("ru.yandex.yandexnavi", "Поверните направо", "300 м"))
        listener.onNotificationPosted(posted("com.autonavi.minimap", "Turn left", "1.2 km"))
        listener.onNotificationPosted(posted("com.example.player", "Turn right", "50 m"))
        Thread.sleep(500)

        assertTrue(gatewaySide.callbacks.isEmpty() && gatewaySide.opened.isEmpty() && gatewaySide.fired.isEmpty())
        assertFalse(store.peek(System.currentTimeMillis()).active)
        assertEquals(HudStatus.OFF, hud.status.value)
        assertFalse(HudAccessibilityService.wanted)
        assertNull(Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))
        assertTrue(shadowOf(context as Application).broadcastIntents.isEmpty())
    }

    private fun posted(pkg: String, title: String, text: String) = StatusBarNotification(
        pkg, pkg, 1, null, 0, 0,
        Notification.Builder(context, "guidance").setContentTitle(title).setContentText(text).build(),
        Process.myUserHandle(), null, System.currentTimeMillis(),
    )
}
