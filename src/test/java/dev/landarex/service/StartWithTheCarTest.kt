/*
 * Checks how the auto-start choice arms the start receiver, and that the start paths do nothing
 * more without a licence. The choice sets the receiver's component state and is stored. A boot
 * broadcast is recorded as COLD_BOOT but starts no service. The ignition service posts its
 * foreground notification and stops itself.
 */
package dev.landarex.service

import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.core.start.AutoStartChoice
import dev.landarex.core.start.StartSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The AUTOMATION switch arms the start receiver; boot and the ignition service start nothing without a licence. */
@RunWith(RobolectricTestRunner::class)
class StartWithTheCarTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theChoiceArmsAndDisarmsTheStartReceiver() {
        val receiver = ComponentName(context, StartSignalReceiver::class.java)
        val arming = AppGraph.app.autoStartRef.get()

        // HUD and cluster are off, so following the features leaves the receiver as the manifest has it.
        arming.sync()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, context.packageManager.getComponentEnabledSetting(receiver))

        // Setting choice takes effect at once: ALWAYS enables the receiver and is persisted, so a
        // fresh StartPrefs reads ALWAYS back.
        arming.choice = AutoStartChoice.ALWAYS
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(receiver))
        assertEquals(AutoStartChoice.ALWAYS, StartPrefs(context).choice)

        // NEVER disables the receiver explicitly instead of returning it to the manifest default.
        arming.choice = AutoStartChoice.NEVER
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(receiver))
    }

    @Test
    fun aBootIsRecordedButStartsNoServiceWithoutALicence() {
        // The receiver is called directly with the boot action, in the same way the system would
        // deliver it.
        StartSignalReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        assertEquals(StartSignal.COLD_BOOT, StartPrefs(context).lastStart?.signal)
        // A null nextStartedService means no service start was requested.
        assertNull(shadowOf(context as Application).nextStartedService)
    }

    @Test
    fun theIgnitionServiceGoesToTheForegroundAndStopsItselfWithoutALicence() {
        val service = Robolectric.buildService(IgnitionService::class.java).create().get()

        // Only create has run, and by then the service has already posted a foreground
        // notification on the ignition channel and asked to stop itself.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(IgnitionNotification.CHANNEL_ID, notification.channelId)
        assertTrue(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("ignition") != null)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
