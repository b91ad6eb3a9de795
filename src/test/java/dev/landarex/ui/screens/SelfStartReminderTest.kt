/*
 * Records an app update in SelfStartReminderPrefs, composes the reminder dialog and taps Open. The
 * test then checks that the reminder is no longer owed, that an activity in the app-start
 * management package was started, and that the dialog has closed.
 */
package dev.landarex.ui.screens

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.landarex.platform.SelfStartReminderPrefs
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The self-start reminder owed after an app update, and the page it opens. */
@RunWith(RobolectricTestRunner::class)
class SelfStartReminderTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun afterAnUpdateTheReminderShowsAndOpenAcknowledgesItAndOpensTheSettingsPage() {
        // What StartSignalReceiver records on MY_PACKAGE_REPLACED.
        SelfStartReminderPrefs(context).appUpdated()
        // The dialog is composed after the update is recorded, so it has a reminder to show.
        rule.setContent { LandaRexTheme(dark = true) { SelfStartReminderDialog() } }

        rule.onNodeWithText("The app was updated").assertExists()
        // Open must both clear the reminder and start the settings page.
        rule.onNodeWithText("Open").performClick()

        // Open has acknowledged the reminder, so it no longer shows.
        assertFalse(SelfStartReminderPrefs(context).shows())
        // BYD's app-start management screen is started, and the reminder closes.
        val started = shadowOf(context as Application).nextStartedActivity
        // The started intent names the app-start management package as its component.
        assertEquals("com.byd.appstartmanagement", started.component?.packageName)
        rule.onNodeWithText("The app was updated").assertDoesNotExist()
    }
}
