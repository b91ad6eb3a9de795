package dev.landarex.voice

import android.os.SystemClock
import android.util.Log
import dev.landarex.core.voice.PressStamp
import dev.landarex.core.voice.PressTimes
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.core.voice.VoicePressTiming
import java.util.Locale

/** When the last voice press happened, so each stage of a session can log how long after it it ran. */
object VoicePressClock {
    private const val TAG = "VoiceController"

    /** The last press, stamped on the uptime clock; null before the first one. */
    @Volatile
    var lastPress: PressStamp? = null
        private set

    fun pressed(entry: VoiceEntry, times: PressTimes = PressTimes.NONE) {
        val stamp = VoicePressTiming.stamp(SystemClock.uptimeMillis(), times)
        lastPress = stamp
        Log.i(
            TAG,
            "${entry.name.lowercase(Locale.ROOT)} press, timed from ${stamp.origin.name.lowercase(Locale.ROOT)}, " +
                "handled ${stamp.handlerLagMs} ms after it",
        )
    }

    /** Milliseconds since the last press; 0 when there has been none. */
    fun sinceMs(): Long = lastPress?.let { SystemClock.uptimeMillis() - it.at } ?: 0L
}
