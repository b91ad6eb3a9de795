package dev.landarex.service

import android.app.Application
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import dev.landarex.TestCarWork
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.core.start.AutoStartChoice
import dev.landarex.core.start.StartSignal
import dev.landarex.hud.HudPrefs
import dev.landarex.licence.LicenceGate
import dev.landarex.licence.LicenceGateEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The test application: it plays the part of the app's Hilt component for what the start signals
 * and the ignition service ask of it (LandaRexApp and its component are not in the build yet). No
 * licence is held, so the gate is locked.
 */
class StartTestApp : Application(), GeneratedComponentManager<Any> {
    private val component by lazy {
        val car = TestCarWork(this, CoroutineScope(SupervisorJob() + Dispatchers.Default))
        val arming = AutoStartArming(this, StartPrefs(this), HudPrefs(this), ClusterPrefs(this))
        val lifetime = ProcessLifetime(this, StartPrefs(this), arming)
        object : GeneratedComponent, ServiceComponentBuilderEntryPoint, ProcessLifetimeEntryPoint, LicenceGateEntryPoint {
            override fun processLifetime(): ProcessLifetime = lifetime
            override fun licenceGate(): LicenceGate = car.gate
            override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
                override fun service(service: Service): ServiceComponentBuilder = this
                override fun build(): ServiceComponent = object : GeneratedComponent, ServiceComponent, IgnitionService_GeneratedInjector {
                    // Only the gate: a locked gate must keep the service from touching any feature.
                    override fun injectIgnitionService(service: IgnitionService) {
                        service.gate = car.gate
                    }
                }
            }
        }
    }

    override fun generatedComponent(): Any = component
}

/** M3: the AUTOMATION switch arms the start receiver; boot and the ignition service start nothing without a licence. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartTestApp::class)
class StartWithTheCarTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun theChoiceArmsAndDisarmsTheStartReceiver() {
        val receiver = ComponentName(context, StartSignalReceiver::class.java)
        val arming = AutoStartArming(context, StartPrefs(context), HudPrefs(context), ClusterPrefs(context))

        // HUD and cluster are off, so following the features leaves the receiver as the manifest has it.
        arming.sync()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, context.packageManager.getComponentEnabledSetting(receiver))

        arming.choice = AutoStartChoice.ALWAYS
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.packageManager.getComponentEnabledSetting(receiver))
        assertEquals(AutoStartChoice.ALWAYS, StartPrefs(context).choice)

        arming.choice = AutoStartChoice.NEVER
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.packageManager.getComponentEnabledSetting(receiver))
    }

    @Test
    fun aBootIsRecordedButStartsNoServiceWithoutALicence() {
        StartSignalReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        assertEquals(StartSignal.COLD_BOOT, StartPrefs(context).lastStart?.signal)
        assertNull(shadowOf(context as Application).nextStartedService)
    }

    @Test
    fun theIgnitionServiceGoesToTheForegroundAndStopsItselfWithoutALicence() {
        val service = Robolectric.buildService(IgnitionService::class.java).create().get()

        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(IgnitionNotification.CHANNEL_ID, notification.channelId)
        assertTrue(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("ignition") != null)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
