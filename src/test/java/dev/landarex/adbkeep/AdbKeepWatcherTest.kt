package dev.landarex.adbkeep

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.car.CarLinkRig
import dev.landarex.core.adbkeep.AdbActivationRecord
import dev.landarex.core.adbkeep.KeepTrigger
import dev.landarex.core.adbkeep.KeepVerdict
import dev.landarex.stubs.HelperLaunchStub.Companion.pump
import dev.landarex.stubs.ShadowServiceManagerStub
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * At app start, with ADB activated on this car before and the classic port closed, the watcher
 * arms the keeper receiver and runs a keep series itself; once the helper is up on the car's
 * stand-in, it notes the activation, arms the keeper and grants the app WRITE_SECURE_SETTINGS over
 * ADB. (The helper's own persist.adb.tcp.port write doesn't reach the stand-in's properties yet.)
 */
@RunWith(RobolectricTestRunner::class)
class AdbKeepWatcherTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun anActivationRecordArmsTheKeeperAndStartsASeries() {
        val record = AdbActivationRecord.onHelperUp(null, null, 1_000L, AdbActivationRecord.CLASSIC_PORT)
        AdbKeeper.update(context) { file -> record.values().entries.fold(file) { f, (key, value) -> f.with(key, value) } }
        // The app's next start: its watcher starts with the record on file.
        val watcher = AppGraph.get<AdbKeepWatcher>(AppGraph.restarted())

        watcher.start()

        val deadline = System.currentTimeMillis() + 10_000
        while (watcher.status(null, null).series == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val status = watcher.status(null, null)
        assertEquals(KeepTrigger.APP_START, status.series?.trigger)
        assertEquals(AdbActivationRecord.CLASSIC_PORT, status.record?.port)
        assertEquals(
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            context.packageManager.getComponentEnabledSetting(ComponentName(context, AdbKeepReceiver::class.java)),
        )
    }

    @Test
    @Config(shadows = [ShadowServiceManagerStub::class])
    fun onceTheHelperIsUpTheActivationIsNotedAndWriteSecureSettingsGrantedOverAdb() {
        CarLinkRig().use { rig ->
            rig.head.allowNewKeys = true
            // Started by LandaRexApp.onCreate.
            val watcher = rig.context.adbKeepRef.get()

            pump { rig.setup.run() }
            val grant = "${context.packageName} android.permission.WRITE_SECURE_SETTINGS"
            pump { withTimeout(20_000) { while (grant !in rig.head.grants) delay(50) } }

            assertEquals(AdbActivationRecord.CLASSIC_PORT, watcher.status(null, null).record?.port)
            // The keeper's own probe reaches the stand-in's daemon on the port the app is set to.
            assertEquals(KeepVerdict.NOT_NEEDED, AdbKeeper.attempt(context, KeepTrigger.BOOT, 0, 0L).verdict)
            assertEquals(
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.packageManager.getComponentEnabledSetting(ComponentName(context, AdbKeepReceiver::class.java)),
            )
        }
    }
}
