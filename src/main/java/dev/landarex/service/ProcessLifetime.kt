package dev.landarex.service

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import dev.landarex.core.start.StartHistory
import dev.landarex.core.start.StartRecord
import dev.landarex.core.start.StartSignal

/**
 * What started this process, and how it stands to the process before it.
 *
 * Built at process start, when both clocks are taken. The first [claim] names the cause; later
 * claims in the same process change nothing. The record is stored so the next process can tell
 * a cold boot, a suspension or a plain restart from it.
 */
class ProcessLifetime(
    private val context: Context,
    private val prefs: StartPrefs,
    private val arming: AutoStartArming,
) {
    /** The record of the process before this one, read before this one's is stored. */
    private val previous: StartRecord? = prefs.lastStart

    @Volatile
    private var current: StartRecord = StartRecord(
        signal = StartSignal.UNATTRIBUTED,
        atWallClockMillis = System.currentTimeMillis(),
        atSinceBootMillis = SystemClock.elapsedRealtime(),
        bootCount = bootCount(),
    )

    @Volatile
    private var claimed = false

    init {
        prefs.lastStart = current
    }

    /** Records [signal] as what started this process, unless something already claimed it. */
    @Synchronized
    fun claim(signal: StartSignal) {
        if (claimed) return
        claimed = true
        current = current.copy(signal = signal)
        prefs.lastStart = current
        Log.i(TAG, "this process: started by ${signal.label}")
    }

    /** The sentences the diagnostics show about this process. */
    fun describe(): String {
        val start = current
        val suspended = StartHistory.suspendedForMillis(
            wallGapMillis = System.currentTimeMillis() - start.atWallClockMillis,
            sinceBootGapMillis = SystemClock.elapsedRealtime() - start.atSinceBootMillis,
        )
        return StartHistory.describe(start, previous, suspended, arming.explainForDump())
    }

    private fun bootCount(): Int? = runCatching {
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
    }.getOrNull()

    private companion object {
        const val TAG = "LandaRex.lifetime"
    }
}
