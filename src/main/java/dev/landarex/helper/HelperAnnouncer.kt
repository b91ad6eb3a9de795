package dev.landarex.helper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/**
 * Announces the helper's Binder to the app by broadcasting it, together with [token], to an
 * explicit receiver component every [intervalMillis] while running.
 *
 * The first broadcast carries `FLAG_INCLUDE_STOPPED_PACKAGES`; later ones carry no extra flag.
 */
class HelperAnnouncer(
    private val context: Context,
    private val appPackage: String,
    private val receiverClass: String,
    private val action: String,
    private val token: String,
    private val binder: IBinder,
    private val intervalMillis: Long,
) {
    /**
     * Main looper, so every tick and every announce run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var firstAnnouncementSent = false

    /** Number of broadcasts sent so far. */
    var announcementsSent = 0
        private set

    /**
     * Reschedules itself after each send until stop clears running.
     */
    private val tick: Runnable = object : Runnable {
        override fun run() {
            // Covers a tick that was already dequeued when stop ran.
            if (!running) return
            announce()
            // Measured from the end of announce, so sends are at least intervalMillis apart.
            handler.postDelayed(this, intervalMillis)
        }
    }

    private fun announce() {
        try {
            val extras = Bundle().apply {
                putBinder(EXTRA_BINDER, binder)
                putString(EXTRA_TOKEN, token)
            }
            val intent = Intent(action)
                .setComponent(ComponentName(appPackage, receiverClass))
                .putExtras(extras)
            // Only the first announcement reaches a stopped app package; every later one is unflagged.
            if (!firstAnnouncementSent) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                // Set before sending, so a first send that throws is not retried with the flag.
                firstAnnouncementSent = true
            }
            context.sendBroadcast(intent)
            announcementsSent++
        } catch (_: Throwable) {
            // A failed send is not counted; the next tick retries.
        }
    }

    /** Same as [start]. */
    fun resume() = start()

    /** Starts announcing on the main thread; does nothing if already running. */
    fun start() {
        if (running) return
        running = true
        // The first broadcast goes out on a later main-loop turn, not inside start.
        handler.post(tick)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    companion object {
        const val EXTRA_BINDER = "binder"
        const val EXTRA_TOKEN = "token"
    }
}
