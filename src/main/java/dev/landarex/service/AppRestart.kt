package dev.landarex.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log

import dev.landarex.ui.MainActivity

import kotlinx.coroutines.delay

/**
 * Ends this process and brings the app straight back.
 *
 * Used after a database restore, so nothing keeps holding the old database, and when the
 * licence is no longer valid while the car is in P, so the app locks.
 */
object AppRestart {
    const val TAG = "LandaRex.restart"
    private const val RELAUNCH_REQUEST_CODE = 42

    /** How long after scheduling the relaunch the app is started again. */
    const val RELAUNCH_DELAY_MILLIS = 900L

    private fun scheduleRelaunch(context: Context) {
        try {
            // Without AlarmManager no relaunch is scheduled, but the caller still ends the
            // process.
            val alarms = context.getSystemService(AlarmManager::class.java) ?: return
            // CLEAR_TASK makes the relaunch start a fresh task; ONE_SHOT lets the pending intent
            // fire only once.
            val pending = PendingIntent.getActivity(
                context, RELAUNCH_REQUEST_CODE,
                Intent(context, MainActivity::class.java)
                    .setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE,
            )
            // The alarm is held by the system, so it survives the process exit that follows.
            alarms.setExact(
                AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + RELAUNCH_DELAY_MILLIS,
                pending,
            )
        } catch (e: Throwable) {
            Log.w(TAG, "could not schedule the relaunch; the app will not reopen itself", e)
        }
    }

    /** How long to give [IgnitionService.stop] to take effect before the process ends. */
    const val TEARDOWN_GRACE_MILLIS = 1500L

    /** Stops the service, schedules a relaunch and ends the process after a restore. */
    suspend fun afterRestore(context: Context) {
        IgnitionService.stop(context)
        delay(TEARDOWN_GRACE_MILLIS)
        // Scheduled after the grace period: the relaunch fires 900 ms after scheduling, so
        // scheduling first would reopen the app at 900 ms, before the 1500 ms wait ends and the
        // process exits.
        scheduleRelaunch(context)

        Log.i(TAG, "restore complete; ending the process so nothing holds the old database")
        Runtime.getRuntime().exit(0)
    }

    /**
     * Ends the process when the licence is no longer valid and the car is in P (spec 14 L-3),
     * scheduling a relaunch first.
     */
    suspend fun forLicence(context: Context) {
        IgnitionService.stop(context)
        delay(TEARDOWN_GRACE_MILLIS)
        scheduleRelaunch(context)
        Log.i(TAG, "the licence is no longer valid and the car is in P; ending the process to lock (spec 14 L-3)")
        Runtime.getRuntime().exit(0)
    }
}
