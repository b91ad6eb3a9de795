package dev.landarex.hud

import android.content.Context
import android.content.Intent
import android.util.Log
import dev.landarex.core.hud.AmapExtra

/**
 * Channel B: the `AUTONAVI_STANDARD_BROADCAST_SEND` broadcast. It goes to each
 * given receiver as an explicit package, then once more with no package at all.
 *
 * Nothing is sent when no receiver is given.
 */
class AmapBroadcaster(private val context: Context) {

    /**
     * Counts one per call, not per broadcast: a call with three receivers sends four broadcasts
     * but adds one here.
     */
    var sent: Long = 0
        private set
    var stops: Long = 0
        private set

    internal fun send(
        extras: List<AmapExtra>,
        receivers: List<String>,
        isStop: Boolean,
    ) {
        // Returning here also skips the plain send and leaves both counters unchanged.
        if (receivers.isEmpty()) return
        fun dispatch(populate: (Intent) -> Unit) {
            // A fresh Intent per dispatch, so a package set for one receiver never carries into
            // the next send or the plain one.
            val intent = Intent("AUTONAVI_STANDARD_BROADCAST_SEND").also {
                for (extra in extras) when (extra) {
                    is AmapExtra.IntExtra -> it.putExtra(extra.key, extra.value)
                    is AmapExtra.BoolExtra -> it.putExtra(extra.key, extra.value)
                    is AmapExtra.StringExtra -> it.putExtra(extra.key, extra.value)
                }
                it.addFlags(RECEIVER_FLAGS)
                populate(it)
            }
            // A head unit can refuse a broadcast; log it and move on rather
            // than take the service down.
            runCatching { context.sendBroadcast(intent) }.onFailure { t ->
                Log.w("LandaRex.hud", "channel B broadcast refused: ${t.message}")
            }
        }

        // Each given receiver, by explicit package.
        for (pkg in receivers) dispatch { it.setPackage(pkg) }
        // One plain send as well.
        dispatch { }
        // Counted even when every broadcast was refused, because refusals are only logged.
        if (isStop) stops++ else sent++
    }

    private companion object {
        // Foreground delivery, also to receivers in background apps.
        const val RECEIVER_FLAGS = 0x11000000
    }
}
