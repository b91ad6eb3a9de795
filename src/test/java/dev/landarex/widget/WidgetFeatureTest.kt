package dev.landarex.widget

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The floating widget from its card: switch, opacity and hidden apps reach the panel's state; granting the
 * overlay asks the helper first (absent here: no car stand-in yet) and then opens the system page.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetFeatureTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theCardSettingsReachThePanelAndTheGrantFallsBackToTheSystemPage() = runBlocking {
        val widget = AppGraph.get<WidgetFeature>()

        widget.setEnabled(true)
        widget.setOpacity(0.6f)
        widget.setHiddenApps(setOf("ru.yandex.yandexnavi"))
        val expected = WidgetUi(enabled = true, opacity = 0.6f, hiddenApps = setOf("ru.yandex.yandexnavi"), overlayGranted = false)
        assertEquals(expected, withTimeout(5_000) { widget.ui.first { it == expected } })

        assertFalse(widget.grantPermission())
        assertEquals(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            shadowOf(context as Application).nextStartedActivity.action,
        )
    }
}
