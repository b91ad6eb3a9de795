package dev.landarex.licence

import android.os.SystemClock
import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import dev.landarex.adb.AdbClient
import dev.landarex.core.remote.SentryReading
import dev.landarex.core.shell.ShellCommand

/**
 * Whether Sentry is currently armed, read from the head unit's
 * `sys.byd.sentrymode_state` property over local ADB.
 */
class SentryState(private val adb: AdbClient) {

    @Volatile
    private var cachedState: SentryReading.State = SentryReading.State.UNKNOWN

    /**
     * Zero means never read; elapsedRealtime is monotonic since boot, so wall-clock changes do not
     * age a reading.
     */
    @Volatile
    private var readAtMono: Long = 0L

    /**
     * The latest reading, but only while it is recent enough to trust; an old
     * reading decays back to UNKNOWN.
     */
    fun cached(): SentryReading.State =
        if (readAtMono != 0L && SystemClock.elapsedRealtime() - readAtMono < STALE_MS) {
            cachedState
        } else {
            // Also returned before any read and once 2 * 60,000 = 120,000 ms have passed since the
            // last one.
            SentryReading.State.UNKNOWN
        }

    /**
     * A fresh read over ADB. A failed read is logged and handed on as null to
     * `SentryReading.of`; the result is cached either way.
     */
    suspend fun refresh(): SentryReading.State {
        val raw = try {
            adb.run(ShellCommand.getProperty(PROPERTY), READ_TIMEOUT_MS)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Only the exception's type: its message may quote the command it carried.
            Log.d(TAG, "sentry read failed: ${t.javaClass.simpleName}")
            null
        }
        // A failed read is cached too, so cached() returns the null-derived state for the next two
        // minutes.
        return SentryReading.of(raw).also {
            cachedState = it
            readAtMono = SystemClock.elapsedRealtime()
        }
    }

    private companion object {
        const val TAG = "DriveLab.remote"

        /** How long a reading stays trusted by [cached]. */
        const val STALE_MS = 2 * 60_000L

        /** Timeout for the property read. */
        const val READ_TIMEOUT_MS = 5_000L
        const val PROPERTY = "sys.byd.sentrymode_state"
    }
}
