package dev.landarex.licence

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.licence.CheckFailure
import dev.landarex.core.licence.ServerVerdict
import dev.landarex.core.licence.VinBinding
import dev.landarex.core.licence.VinRecord

/**
 * Plaintext K/V store for the licence record, kept in one SharedPreferences file.
 * Every access goes through the instance lock.
 */
class LicenceStore(context: Context) {

    private val prefs = context
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Persist an activation in a single commit. A car value that is absent is removed
     * rather than left behind from an earlier record.
     */
    @Synchronized
    fun activated(
        token: String,
        vin: String,
        vinSource: String,
        customer: String?,
        serverNowSeconds: Long,
        maxSeen: Long,
    ) {
        val record = VinBinding.atActivation(vin = vin, source = vinSource)
        prefs.edit()
            .putString(TOKEN, token)
            .putString(VIN, vin)
            .putString(VIN_SOURCE, vinSource)
            .putOrRemove(CAR_VIN, record.carVin)
            .putOrRemove(CAR_VIN_SOURCE, record.carSource)
            .remove(VIN_REPORT_OWED)
            .remove(VERDICT)
            .putLong(MAX_SEEN, maxSeen)
            .putLong(LAST_SUCCESS, serverNowSeconds)
            .putLong(LAST_ATTEMPT, serverNowSeconds)
            .remove(LAST_FAILURE)
            .remove(LAST_FAILURE_STATUS)
            .putOrRemove(CUSTOMER, customer)
            .commit()
    }

    /**
     * Persist a successful validation of `token` in a single commit, clearing any
     * earlier verdict and failure.
     */
    @Synchronized
    fun validated(
        token: String,
        customer: String?,
        serverNowSeconds: Long,
        maxSeen: Long,
    ) {
        // The VIN fields are not touched; only activated and carVinRead write them.
        prefs.edit()
            .putString(TOKEN, token)
            .remove(VERDICT)
            .remove(VIN_REPORT_OWED)
            .putLong(MAX_SEEN, maxSeen)
            .putLong(LAST_SUCCESS, serverNowSeconds)
            .putLong(LAST_ATTEMPT, serverNowSeconds)
            .remove(LAST_FAILURE)
            .remove(LAST_FAILURE_STATUS)
            .putOrRemove(CUSTOMER, customer)
            .commit()
    }

    /** Stores the rendered VIN search, capped at 16 KiB. */
    @Synchronized
    fun vinSearched(rendered: String) {
        // take counts chars, so the cap is 16 * 1024 = 16,384 UTF-16 code units, not bytes.
        prefs.edit().putString(VIN_SEARCH, rendered.take(16 * 1024)).commit()
    }

    /**
     * The report flag is only ever set here, never cleared; a call with carVinConfirmed false
     * leaves an earlier flag as it was. It is cleared by activated, validated and refused.
     */
    @Synchronized
    fun carVinRead(record: VinRecord, carVinConfirmed: Boolean) {
        // Ignore a record bound to a VIN other than the stored one.
        if (prefs.getString(VIN, null) != record.boundVin) return
        prefs.edit()
            .putOrRemove(CAR_VIN, record.carVin)
            .putOrRemove(CAR_VIN_SOURCE, record.carSource)
            .apply { if (carVinConfirmed) putBoolean(VIN_REPORT_OWED, true) }
            .commit()
    }

    /** A server refusal. Records the verdict; the token is left in place. */
    @Synchronized
    fun refused(verdict: ServerVerdict, serverNowSeconds: Long) {
        // An earlier failure is cleared so the verdict alone describes this attempt.
        prefs.edit()
            .putString(VERDICT, verdict.name)
            .remove(VIN_REPORT_OWED)
            .putLong(LAST_ATTEMPT, serverNowSeconds)
            .remove(LAST_FAILURE)
            .remove(LAST_FAILURE_STATUS)
            .commit()
    }

    @Synchronized
    fun failed(failure: CheckFailure, statusCode: Int?, serverNowSeconds: Long) {
        // Token, verdict and last success are left untouched, so a failed check never undoes an
        // earlier activation or refusal.
        prefs.edit()
            .putLong(LAST_ATTEMPT, serverNowSeconds)
            .putString(LAST_FAILURE, failure.name)
            .apply {
                // Removing a null status keeps an earlier failure's code from surviving into this
                // one. read() also treats any negative stored code as absent.
                if (statusCode != null) putInt(LAST_FAILURE_STATUS, statusCode)
                else remove(LAST_FAILURE_STATUS)
            }
            .commit()
    }

    /**
     * Unlike the other writers this uses apply(), so the disk write is asynchronous; the in-memory
     * value, and so read(), changes at once.
     */
    @Synchronized
    fun setMaxSeen(maxSeen: Long) {
        // Unchanged means no write.
        if (prefs.getLong(MAX_SEEN, 0L) != maxSeen) {
            prefs.edit().putLong(MAX_SEEN, maxSeen).apply()
        }
    }

    /** A consistent snapshot, taken under the store's lock. */
    @Synchronized
    fun read(): Record = Record(
        token = prefs.getString(TOKEN, null),
        vin = prefs.getString(VIN, null),
        vinSource = prefs.getString(VIN_SOURCE, null),
        verdict = prefs.getString(VERDICT, null)?.let { name ->
            ServerVerdict.entries.firstOrNull { it.name == name }
        },
        maxSeenSeconds = prefs.getLong(MAX_SEEN, 0L),
        lastSuccessSeconds = prefs.getLong(LAST_SUCCESS, -1L).takeIf { it >= 0 },
        lastAttemptSeconds = prefs.getLong(LAST_ATTEMPT, -1L).takeIf { it >= 0 },
        lastFailure = prefs.getString(LAST_FAILURE, null)?.let { name ->
            CheckFailure.entries.firstOrNull { it.name == name }
        },
        lastFailureStatus = prefs.getInt(LAST_FAILURE_STATUS, -1).takeIf { it >= 0 },
        customer = prefs.getString(CUSTOMER, null),
        carVin = prefs.getString(CAR_VIN, null),
        carVinSource = prefs.getString(CAR_VIN_SOURCE, null),
        vinReportOwed = prefs.getBoolean(VIN_REPORT_OWED, false),
        vinSearch = prefs.getString(VIN_SEARCH, null),
    )

    /**
     * Fields after customer carry defaults, so a Record can be built without them.
     */
    data class Record(
        val token: String?,
        val vin: String?,
        val vinSource: String?,
        val verdict: ServerVerdict?,
        val maxSeenSeconds: Long,
        val lastSuccessSeconds: Long?,
        val lastAttemptSeconds: Long?,
        val lastFailure: CheckFailure?,
        val lastFailureStatus: Int?,
        val customer: String?,
        val carVin: String? = null,
        val carVinSource: String? = null,
        val vinReportOwed: Boolean = false,
        val vinSearch: String? = null,
    ) {
        /** The stored VIN identity, or null when no VIN is stored. */
        val vinRecord: VinRecord?
            get() = vin?.let {
                // A stored VIN without a source is reported with source "unknown".
                VinRecord(it, vinSource ?: VINSOURCE_UNKNOWN, carVin, carVinSource)
            }

        /**
         * Deliberately shape-only: this record holds the token, VINs and the
         * customer, and the default `data class` rendering would write all of them
         * to any log that prints one.
         */
        override fun toString() =
            "Record(token=${token != null},source=$vinSource,car=$carVinSource,verdict=$verdict)"
    }

    /**
     * A null value removes the key, so read() returns null instead of a value left from an earlier
     * write.
     */
    private fun SharedPreferences.Editor.putOrRemove(key: String, value: String?) =
        if (value != null) putString(key, value) else remove(key)

    private companion object {
        // The file and key names are what is on disk; renaming any of them leaves existing
        // installs' stored values unread.
        const val FILE = "drivelab.licence"
        const val TOKEN = "token"
        const val VIN = "vin"
        const val VIN_SOURCE = "vinSource"
        const val VINSOURCE_UNKNOWN = "unknown"
        const val CAR_VIN = "carVin"
        const val CAR_VIN_SOURCE = "carVinSource"
        const val VERDICT = "verdict"
        const val MAX_SEEN = "maxSeenSeconds"
        const val LAST_SUCCESS = "lastSuccessSeconds"
        const val LAST_ATTEMPT = "lastAttemptSeconds"
        const val LAST_FAILURE = "lastFailure"
        const val LAST_FAILURE_STATUS = "lastFailureStatus"
        const val CUSTOMER = "customer"
        const val VIN_REPORT_OWED = "vinReportOwed"
        const val VIN_SEARCH = "vinSearch"
    }
}
