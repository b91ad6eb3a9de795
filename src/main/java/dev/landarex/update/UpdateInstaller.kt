package dev.landarex.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log

import java.io.File

/**
 * Hands a verified APK to Android's `PackageInstaller`.
 */
object UpdateInstaller {
    const val TAG = "DriveLab.update"

    /**
     * Name of the single APK entry written into the session.
     */
    private const val SESSION_ENTRY = "base.apk"

    /**
     * Starts the install session for [apk]. The result arrives later, on
     * [InstallResultReceiver]; if writing or committing fails, the session is
     * abandoned and the error rethrown.
     */
    fun commit(context: Context, apk: File) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            // The declared size lets the installer check free space before the write.
            setSize(apk.length())
        }
        val sessionId = packageInstaller.createSession(params)
        try {
            packageInstaller.openSession(sessionId).use { session ->
                apk.inputStream().use { input ->
                    session.openWrite(SESSION_ENTRY, 0, apk.length()).use { output ->
                        input.copyTo(output)
                        // Flushes the written bytes to storage before the session is committed.
                        session.fsync(output)
                    }
                }
                session.commit(resultSender(context, sessionId).intentSender)
            }
            Log.i(TAG, "update handed to Android's installer (session $sessionId)")
        } catch (e: Exception) {
            // A failure to abandon is ignored, so the original error is the one rethrown.
            runCatching { packageInstaller.abandonSession(sessionId) }
            throw e
        }
    }

    /**
     * The session id is the request code, so each session gets its own PendingIntent.
     */
    private fun resultSender(context: Context, sessionId: Int): PendingIntent {
        val intent = Intent(context, InstallResultReceiver::class.java)
            .setPackage(context.packageName)
        return PendingIntent.getBroadcast(
            context,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The installer adds the status, message and confirmation intent as extras,
                    // and the PendingIntent must be mutable to receive them.
                    PendingIntent.FLAG_MUTABLE
                } else {
                    0
                },
        )
    }
}
