/*
 * Runs a BOOT keep series with Settings.Global.ADB_ENABLED at 0 and no activation record on file.
 * It checks three things: the verdict is NOT_ACTIVATED, the setting is still 0, and the keeper's
 * journal holds exactly one entry, so the series was noted.
 */
package dev.landarex.adbkeep

import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import dev.landarex.core.adbkeep.KeepTrigger
import dev.landarex.core.adbkeep.KeepVerdict
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdbKeeperTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun withoutAnActivationRecordTheKeeperWritesNothing() {
        Settings.Global.putInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0)

        val series = AdbKeeper.runSeries(context, KeepTrigger.BOOT)

        assertEquals(KeepVerdict.NOT_ACTIVATED, series.verdict)
        assertEquals(0, Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED))
        // One journal entry for this one series; the keeper records a run even when it writes
        // nothing.
        assertEquals(1, AdbKeeper.read(context).journal.size)
    }
}
