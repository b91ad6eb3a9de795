/*
 * Checks that EngineSoundPrefs clamps the engine-sound level into its span, and that the enabled
 * and pops switches and the last level are read back by a second instance built on the same
 * Application.
 */
package dev.landarex.sound

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngineSoundPrefsTest {

    @Test
    fun theLevelIsKeptWithinItsSpanAndTheSwitchesAreStored() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = EngineSoundPrefs(app)

        // The test expects 5f to come back as MAX_LEVEL and 0f as MIN_LEVEL.
        prefs.setLevel(5f)
        assertEquals(EngineSoundSettings.MAX_LEVEL, prefs.settings.value.level)
        prefs.setLevel(0f)
        assertEquals(EngineSoundSettings.MIN_LEVEL, prefs.settings.value.level)

        prefs.setEnabled(true)
        prefs.setPops(true)
        // The fresh instance holds only what was stored, so its level must be the clamped value
        // from the last setLevel.
        val again = EngineSoundPrefs(app).settings.value
        assertTrue(again.enabled && again.pops)
        assertEquals(EngineSoundSettings.MIN_LEVEL, again.level)
    }
}
