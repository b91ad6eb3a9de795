package dev.landarex.hud

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.hud.GuidanceSourceKind
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.core.hud.GuidanceUpdate
import dev.landarex.core.hud.HudStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * G1 as the ignition service starts it: with the HUD switched on but no licence for guidance, no
 * reader is wanted or granted and a navigator's guidance reaches neither channel.
 */
@RunWith(RobolectricTestRunner::class)
class HudFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutAGuidanceLicenceTheSwitchedOnHudStaysOffAndGrantsNothing() {
        AppGraph.get<HudPrefs>().enabled = true
        val store = AppGraph.get<GuidanceStore>()
        val hud = AppGraph.get<HudFeature>()

        hud.start()
        store.apply(
            GuidanceUpdate(GuidanceSourceKind.NOTIFICATION, "ru.yandex.yandexnavi", manoeuvre = 2, distanceMetres = 300, speedLimitKmh = 60),
            System.currentTimeMillis(),
        )
        Thread.sleep(500)

        assertEquals(HudStatus.OFF, hud.status.value)
        assertFalse(HudAccessibilityService.wanted)
        assertNull(Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES))
        assertTrue(shadowOf(context as Application).broadcastIntents.isEmpty())
    }
}
