package dev.landarex.update

import android.content.Context

import dev.landarex.core.update.CheckTrigger

/**
 * Persists the updater's state: the last check's outcome, the verified APK waiting on
 * the user, the dismissed card, and the last install result.
 */
class UpdateStore(context: Context) {

    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Records when the last check ran, what started it, and what came back. A `null`
     * [Check.status] means no answer arrived; only an [HTTP_OK] answer stores its body.
     */
    fun checked(check: Check) {
        // All fields go in one edit, so a later check replaces the whole record, and apply writes
        // it asynchronously. A non-200 answer clears any body kept from an earlier check.
        prefs.edit()
            .putLong(KEY_CHECK_AT, check.atMillis)
            .putString(KEY_TRIGGER, check.trigger?.name)
            .putInt(KEY_STATUS, check.status ?: NO_ANSWER)
            // Only a successful answer keeps its body.
            .putString(KEY_BODY, check.body?.takeIf { check.status == HTTP_OK })
            .apply()
    }

    /** Version code of the verified APK waiting on the user, or `null`. */
    var readyVersionCode: Long?
        get() = prefs.getLong(KEY_READY, NONE).takeIf { it != NONE }
        set(value) = prefs.edit().putLong(KEY_READY, value ?: NONE).apply()

    /** Version code whose update card the user dismissed, or `null`. */
    var dismissedVersionCode: Long?
        get() = prefs.getLong(KEY_DISMISSED, NONE).takeIf { it != NONE }
        set(value) = prefs.edit().putLong(KEY_DISMISSED, value ?: NONE).apply()

    /** How the last download failed, or `null`. */
    var lastDownloadProblem: String?
        get() = prefs.getString(KEY_DOWNLOAD_PROBLEM, null)
        set(value) = prefs.edit().putString(KEY_DOWNLOAD_PROBLEM, value).apply()

    fun lastCheck(): Check? {
        // Only checked writes KEY_CHECK_AT, so its absence means no check has been recorded.
        if (!prefs.contains(KEY_CHECK_AT)) return null
        // A stored trigger name that matches no CheckTrigger entry reads back as a null trigger
        // instead of failing.
        return Check(
            atMillis = prefs.getLong(KEY_CHECK_AT, 0),
            trigger = prefs.getString(KEY_TRIGGER, null)
                ?.let { name -> CheckTrigger.entries.firstOrNull { it.name == name } },
            status = prefs.getInt(KEY_STATUS, NO_ANSWER).takeIf { it != NO_ANSWER },
            body = prefs.getString(KEY_BODY, null),
        )
    }

    /**
     * Records PackageInstaller's last status and message, and the version code that
     * was being installed.
     */
    fun installed(status: Int, message: String?, versionCode: Long?) {
        // A null version code is stored as NONE and reads back as null.
        prefs.edit()
            .putInt(KEY_INSTALL_STATUS, status)
            .putString(KEY_INSTALL_MESSAGE, message)
            .putLong(KEY_INSTALL_VERSION, versionCode ?: NONE)
            .apply()
    }

    /**
     * Null until an install status has been recorded.
     */
    val lastInstallStatus: Int?
        get() = prefs.getInt(KEY_INSTALL_STATUS, NO_ANSWER).takeIf { it != NO_ANSWER }

    val lastInstallMessage: String? get() = prefs.getString(KEY_INSTALL_MESSAGE, null)

    val lastInstallVersionCode: Long?
        get() = prefs.getLong(KEY_INSTALL_VERSION, NONE).takeIf { it != NONE }

    /** The last verification result recorded for a downloaded APK. */
    var lastVerification: String?
        get() = prefs.getString(KEY_VERIFICATION, null)
        set(value) = prefs.edit().putString(KEY_VERIFICATION, value).apply()

    /** One update check, as the preferences record it. */
    data class Check(
        val atMillis: Long,
        val trigger: CheckTrigger?,
        /** Null: no answer arrived; 200 answers with a [body]. */
        val status: Int?,
        val body: String?,
    )

    private companion object {
        const val FILE = "app_updates"
        const val KEY_CHECK_AT = "check_at"
        const val KEY_TRIGGER = "check_trigger"
        const val KEY_STATUS = "check_status"
        const val KEY_BODY = "check_body"

        const val KEY_READY = "ready_for"
        const val KEY_DISMISSED = "card_dismissed_for"
        const val KEY_DOWNLOAD_PROBLEM = "last_download_problem"
        const val KEY_INSTALL_STATUS = "last_install_status"
        const val KEY_INSTALL_MESSAGE = "last_install_message"
        const val KEY_INSTALL_VERSION = "last_install_version"
        const val KEY_VERIFICATION = "last_verification"
        // Preferences cannot hold a null Int, so this value stands for "no answer". A stored
        // status equal to Int.MIN_VALUE would read back as null.
        const val NO_ANSWER = Int.MIN_VALUE
        // The same sentinel for Long fields: setting null writes NONE, and reading NONE returns
        // null.
        const val NONE = Long.MIN_VALUE
        const val HTTP_OK = 200
    }
}
