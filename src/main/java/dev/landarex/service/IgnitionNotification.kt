/*
 * Creates the quiet notification channel for the ignition service and builds the ongoing
 * notification that uses it. ensureChannel registers the channel under CHANNEL_ID, while build
 * only names that id and does not create the channel itself.
 */
package dev.landarex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import dev.landarex.R
import dev.landarex.ui.MainActivity

/** Builds the ignition service's notification and its channel. */
object IgnitionNotification {
    const val CHANNEL_ID = "ignition"

    fun ensureChannel(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java) ?: return
        // Minimum importance with no badge, lights, vibration or sound, and secret lock-screen
        // visibility, keeps the service's notification out of the way.
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.service_channel_name),
            NotificationManager.IMPORTANCE_MIN,
        ).apply {
            description = context.getString(R.string.service_channel_description)
            setShowBadge(false)
            enableLights(false)
            enableVibration(false)
            setSound(null, null)
            lockscreenVisibility = Notification.VISIBILITY_SECRET
        }
        // A failure is logged and otherwise ignored.
        try {
            nm.createNotificationChannel(channel)
        } catch (e: Throwable) {
            Log.w("LandaRex.ignition", "could not create the channel", e)
        }
    }

    fun build(context: Context): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across builds, and a
        // tap opens MainActivity the way the launcher does.
        val intent = PendingIntent.getActivity(
            context, 0,
            Intent(context, MainActivity::class.java)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        // It is ongoing so it cannot be swiped away, local only so it is not bridged to other
        // devices, and shown without a timestamp.
        return Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_service)
            .setContentTitle(context.getString(R.string.service_notification_title))
            .setContentText(context.getString(R.string.service_notification_text))
            .setContentIntent(intent)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .setShowWhen(false)
            .setLocalOnly(true)
            .build()
    }
}
