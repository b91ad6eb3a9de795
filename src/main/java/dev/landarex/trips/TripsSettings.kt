package dev.landarex.trips

import dev.landarex.core.charging.ChargeAnchor
import dev.landarex.core.energy.PackCapacity
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.trips.CounterAnchor
import dev.landarex.core.trips.HistoryLiveness

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Trip-recording settings, persisted as key/value settings in [HistoryStore].
 */
class TripsSettings(private val store: HistoryStore) {

    /** The counter anchor stored under [vehicleIndex]; a zeroed anchor when none is stored or it doesn't parse. */
    fun counterAnchor(vehicleIndex: Int): CounterAnchor {
        val raw = store.setting(keyCounter(vehicleIndex)) ?: return CounterAnchor(0L)
        val parts = raw.split(*charArrayOf())
        if (parts.size != 5) return CounterAnchor(0L)
        return CounterAnchor(
            parts[0].toLongOrNull() ?: 0L, parts[1].toDoubleOrNull() ?: 0.0,
            parts[2].toDoubleOrNull() ?: 0.0, parts[3].toLongOrNull() ?: 0L,
            parts[4].toLongOrNull(),
        )
    }

    fun setCounterAnchor(vehicleIndex: Int, anchor: CounterAnchor) {
        store.putSetting(keyCounter(vehicleIndex), listOf(anchor.resetAtMillis, anchor.creditDistanceKm,
            anchor.creditEnergyKwh, anchor.creditDurationMillis, anchor.straddlingTripStartMillis ?: "").joinToString(""))
    }

    /** Record that the named repair has been applied. */
    fun markRepairDone(name: String) { store.putSetting(keyRepair(name), "1") }
    fun repairDone(name: String): Boolean = store.setting(keyRepair(name)) == "1"

    private companion object {
        const val KEY_CURRENCY = "currency"
        const val KEY_FLAT_AC = "flatAcPricePerKwh"
        const val KEY_FLAT_DC = "flatDcPricePerKwh"
        const val KEY_CAR_MODEL = "carModelName"
        const val KEY_CAPACITY = "packCapacityKwh"
        const val KEY_CAPACITY_PUBLISHED = "packCapacityPublishedKwh"
        const val KEY_CHARGE_ANCHOR = "chargeAnchor"
        const val KEY_LIVENESS = "historyLiveness"
        const val KEY_WATERMARK = "importWatermarkMillis"
        const val KEY_FINGERPRINT = "importedFingerprint"
        const val KEY_FILE_MODIFIED = "historyFileModifiedAtMillis"
        const val KEY_STORAGE_ASKED = "storagePermissionEverAsked"
        const val KEY_SYNC_SUPPRESSED = "syncSuppressedUntilSetup"
        fun keyRepair(name: String) = "repair.$name"

        /** Field count of the first liveness format; shorter records are read as empty. */
        const val LIVENESS_FIELDS_V1 = 5
        fun keyCounter(i: Int) = "counterAnchor.$i"
    }

    /** Bumped on every write that can change [packCapacity]; a recompute signal. */
    private val _capacityWrites = MutableStateFlow(0L)
    val capacityWrites: StateFlow<Long> = _capacityWrites.asStateFlow()

    var syncSuppressedUntilSetup: Boolean
        get() = store.setting(KEY_SYNC_SUPPRESSED) == "1"
        set(value) { store.putSetting(KEY_SYNC_SUPPRESSED, if (value) "1" else "0") }

    var storagePermissionEverAsked: Boolean
        get() = store.setting(KEY_STORAGE_ASKED) == "1"
        set(value) { store.putSetting(KEY_STORAGE_ASKED, if (value) "1" else "0") }

    /** User's flat AC price per kWh; 50.0 when unset or unparsable. */
    var flatAcPricePerKwh: Double?
        get() = store.setting(KEY_FLAT_AC)?.toDoubleOrNull() ?: 50.0
        set(value) { store.putSetting(KEY_FLAT_AC, value?.toString()) }

    /** User's flat DC price per kWh; 100.0 when unset or unparsable. */
    var flatDcPricePerKwh: Double?
        get() = store.setting(KEY_FLAT_DC)?.toDoubleOrNull() ?: 100.0
        set(value) { store.putSetting(KEY_FLAT_DC, value?.toString()) }

    /** Currency of [flatAcPricePerKwh]/[flatDcPricePerKwh]; empty when unset. */
    var currency: String
        get() = store.setting(KEY_CURRENCY).orEmpty()
        set(value) { store.putSetting(KEY_CURRENCY, value) }

    /** The linked car model name; null when not linked. Changing it signals [capacityWrites]. */
    var carModelName: String?
        get() = store.setting(KEY_CAR_MODEL)
        set(value) { store.putSetting(KEY_CAR_MODEL, value); _capacityWrites.update { it + 1 } }

    /** The persisted in-progress charge anchor (see [ChargeAnchor]); null when unset or unparsable. */
    var chargeAnchor: ChargeAnchor?
        get() {
            val parts = store.setting(KEY_CHARGE_ANCHOR)?.split(*charArrayOf()) ?: return null
            if (parts.size != 5) return null
            val at = parts[0].toLongOrNull() ?: return null
            return ChargeAnchor(
                atMillis = at,
                socPercent = parts[1].toDoubleOrNull(),
                odometerKm = parts[2].toDoubleOrNull(),
                sessionCounterKwh = parts[3].toDoubleOrNull(),
                chargeSeenInProgress = parts[4] == "1",
            )
        }
        set(value) {
            store.putSetting(KEY_CHARGE_ANCHOR, value?.let {
                listOf(it.atMillis.toString(), it.socPercent?.toString() ?: "", it.odometerKm?.toString() ?: "",
                    it.sessionCounterKwh?.toString() ?: "", if (it.chargeSeenInProgress) "1" else "0").joinToString("")
            })
        }

    /** Stores the catalog-published pack capacity, filtered by [PackCapacity.accept]. */
    fun fillPublishedCapacity(kwh: Double?) {
        store.putSetting(KEY_CAPACITY_PUBLISHED, PackCapacity.accept(kwh)?.toString())
        _capacityWrites.update { it + 1 }
    }

    /** Stores the user's own pack capacity entry, filtered by [PackCapacity.accept]. */
    fun confirmPackCapacity(kwh: Double?) {
        store.putSetting(KEY_CAPACITY, PackCapacity.accept(kwh)?.toString())
        _capacityWrites.update { it + 1 }
    }

    /** The resolved pack capacity; the resolution rule lives in [PackCapacity]. */
    val packCapacity: PackCapacityChoice
        get() = PackCapacity.resolve(
            store.setting(KEY_CAPACITY)?.toDoubleOrNull(),
            carModelName,
            store.setting(KEY_CAPACITY_PUBLISHED)?.toDoubleOrNull(),
        )

    /** The kWh of [packCapacity], or null when unknown. */
    val packCapacityKwh: Double? get() = packCapacity.kwh

    /** Forgets the imported fingerprint. */
    fun resetChangeDetector() { importedFingerprint = null }

    /**
     * The persisted history-file liveness record (see [HistoryLiveness]), stored as delimited text.
     */
    var historyLiveness: HistoryLiveness
        get() {
            val parts = store.setting(KEY_LIVENESS)?.split(*charArrayOf()) ?: return HistoryLiveness()
            // Records with only the first five fields are accepted; the sixth is optional.
            if (parts.size < LIVENESS_FIELDS_V1) return HistoryLiveness()
            return HistoryLiveness(
                fingerprint = parts[0].ifEmpty { null },
                countedSessions = parts[1].toIntOrNull() ?: 0,
                lastCountedSessionEndMillis = parts[2].toLongOrNull(),
                filePresent = parts[3].toBooleanStrictOrNull(),
                declaredDead = parts[4] == "1",
                pathUnreadable = parts.getOrNull(5) == "1",
            )
        }
        set(value) = store.putSetting(KEY_LIVENESS,
            listOf(value.fingerprint.orEmpty(), value.countedSessions.toString(),
                value.lastCountedSessionEndMillis?.toString().orEmpty(),
                value.filePresent?.toString().orEmpty(),
                if (value.declaredDead) "1" else "0",
                if (value.pathUnreadable) "1" else "0").joinToString(""))

    /** Import watermark in millis; 0 when unset. */
    var importWatermarkMillis: Long
        get() = store.setting(KEY_WATERMARK)?.toLongOrNull() ?: 0L
        set(value) = store.putSetting(KEY_WATERMARK, value.toString())

    /** Change-detector fingerprint of the imported history. */
    var importedFingerprint: String?
        get() = store.setting(KEY_FINGERPRINT)
        set(value) = store.putSetting(KEY_FINGERPRINT, value)

    /** Modification time of the last imported history file. */
    var historyFileModifiedAtMillis: Long?
        get() = store.setting(KEY_FILE_MODIFIED)?.toLongOrNull()
        set(value) = store.putSetting(KEY_FILE_MODIFIED, value?.toString())
}
