package dev.landarex.adbkeep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import dev.landarex.core.adbkeep.KeepTrigger

/**
 * Starts an ADB keep series in the `:adbkeep` process on a locked boot, a boot, the user's unlock
 * or an update of this app. Armed by `AutoStartArming.syncAdbKeeper` once ADB was seen working on
 * this car.
 */
class AdbKeepReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val trigger = when (intent.action) {
            Intent.ACTION_LOCKED_BOOT_COMPLETED -> KeepTrigger.LOCKED_BOOT
            Intent.ACTION_BOOT_COMPLETED -> KeepTrigger.BOOT
            Intent.ACTION_USER_UNLOCKED -> KeepTrigger.USER_UNLOCKED
            Intent.ACTION_MY_PACKAGE_REPLACED -> KeepTrigger.PACKAGE_REPLACED
            else -> {
                Log.w(TAG, "ignoring an unexpected action: ${intent.action}")
                return
            }
        }
        val appContext = context.applicationContext ?: context
        val pending = goAsync()
        // The broadcast is let go once the first attempt is stored; the retries go on in this
        // process's own thread.
        Thread({
            var finished = false
            try {
                AdbKeeper.runSeries(appContext, trigger) {
                    pending.finish()
                    finished = true
                }
            } catch (e: Throwable) {
                Log.w(TAG, "the keep series failed", e)
            } finally {
                if (!finished) pending.finish()
            }
        }, "adbkeep").start()
    }

    private companion object {
        const val TAG = "LandaRex.adbkeep"
    }
}
