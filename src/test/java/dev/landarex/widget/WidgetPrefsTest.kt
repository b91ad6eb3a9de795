/*
 * Checks that WidgetPrefs raises a too-low opacity to WidgetRules.MIN_OPACITY, and that a second
 * WidgetPrefs built on the same Application reads back the flag, opacity, hidden apps and position
 * the first one wrote.
 */
package dev.landarex.widget

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.widget.WidgetRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetPrefsTest {

    @Test
    fun opacityIsClampedAndTheSettingsAndPlaceOutliveTheInstance() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = WidgetPrefs(app)
        // A new store has no saved position, so getPosition gives null until setPosition is
        // called.
        assertNull(prefs.getPosition())

        prefs.setEnabled(true)
        // 0.05 lies below the floor, so the value read back below is WidgetRules.MIN_OPACITY and
        // not 0.05.
        prefs.setOpacity(0.05f)
        prefs.setHiddenApps(setOf("ru.yandex.yandexnavi"))
        prefs.setPosition(0, 240)

        assertEquals(WidgetRules.MIN_OPACITY, prefs.settings.value.opacity)
        val again = WidgetPrefs(app)
        assertEquals(WidgetSettings(true, WidgetRules.MIN_OPACITY, setOf("ru.yandex.yandexnavi")), again.settings.value)
        assertEquals(0 to 240, again.getPosition())
    }
}
