package dev.landarex.platform

import android.content.Context
import android.content.SharedPreferences

import dev.landarex.core.setup.SelfStartReminder

/**
 * Persists what [SelfStartReminder] needs to decide whether the self-start reminder shows:
 * the version last run, the version a reminder is owed for, and the version it was
 * acknowledged for.
 */
class SelfStartReminderPrefs(private val context: Context) {
    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** This build's version. */
    private val installed: Long get() = 47L

    /**
     * SharedPreferences has no null Long, so NONE marks a missing value and reads back as null.
     */
    private fun read(key: String): Long? =
        prefs.getLong(key, NONE).takeIf { it != NONE }

    /** Records that the reminder was acknowledged for this version. */
    fun acknowledge() {
        // apply() writes asynchronously, but the new value is visible to read() at once.
        prefs.edit().putLong(KEY_ACKNOWLEDGED, installed).apply()
    }

    /** Marks the reminder owed after an app update signal. */
    fun appUpdated() {
        prefs.edit().putLong(KEY_OWED, SelfStartReminder.INSTANCE.owedAfterUpdateSignal(installed)).apply()
    }

    /** True if the package was updated after its first install; false if that cannot be read. */
    private fun updatedSinceInstall(): Boolean = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // The two times are equal on a fresh install and differ once an update has been installed
        // over it.
        info.lastUpdateTime > info.firstInstallTime
    } catch (_: Throwable) {
        false
    }

    /**
     * Records this version as the last run and stores whether the reminder is owed
     * after this process start.
     */
    fun atProcessStart() {
        val owed = SelfStartReminder.INSTANCE.owedAfterStart(
            read(KEY_LAST_RUN),
            installed,
            updatedSinceInstall(),
            read(KEY_OWED),
        )
        // Written after owedAfterStart has read the previous last-run version; a null result
        // stores NONE, which reads back as null.
        prefs.edit()
            .putLong(KEY_LAST_RUN, installed)
            .putLong(KEY_OWED, owed ?: NONE)
            .apply()
    }

    /** True while the reminder is owed and not yet acknowledged for this version. */
    fun shows(): Boolean =
        SelfStartReminder.INSTANCE.shows(read(KEY_OWED), read(KEY_ACKNOWLEDGED), installed)

    private companion object {
        const val FILE = "self_start_reminder"
        const val KEY_LAST_RUN = "last_run_version"
        const val KEY_OWED = "owed_for"
        const val KEY_ACKNOWLEDGED = "acknowledged_for"

        /** Nothing stored. */
        const val NONE = Long.MIN_VALUE
    }
}
