package dev.landarex.core.carstatus

import dev.landarex.core.adbkeep.AdbKeepStatus
import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.health.AdbPortScope
import dev.landarex.core.health.AdbWireless
import dev.landarex.core.helper.SettingValue
import dev.landarex.core.licence.Json
import java.util.Locale

/**
 * One snapshot of everything the diagnose path knows, in one badge-shaped structure.
 *
 * **Any field can be unknown** (`null`). [HealthBadge.UNKNOWN] is not an error state.
 *
 * @property helperUp the helper is connected
 * @property helperLastUpMs wall-clock millis the helper was last reachable, if known
 * @property adbWireless the ADB wireless-debugging toggle
 * @property adbPersistent whether the ADB setup survives a reboot
 * @property adbPort the best-known wireless-ADB port
 * @property adbPortScope whether the wireless-ADB port is exposed on the network
 * @property projectionOk the media-projection consent is still usable
 * @property adbEnabled the raw ADB-enabled setting value, when it was a number
 * @property adbWiressEnable the wireless-ADB enable setting, as read
 * @property adbWiressConnect the wireless-ADB connect setting, as read
 * @property adbPersistPort the persisted ADB port
 * @property writeSecureSettings whether `WRITE_SECURE_SETTINGS` is currently held
 * @property writeSecureSettingsLost whether `WRITE_SECURE_SETTINGS` was held and has been lost
 * @property adbActivated whether an ADB activation record exists
 * @property adbActivatedMs when the activation record was first seen, raw wall-clock millis
 * @property adbRestoreAtMs the last keep-alive restore, raw wall-clock millis
 * @property adbRestoreResult the last restore verdict, as its lowercase name
 * @property adbPersistPortResult the last persist-port result, as its lowercase name
 * @property adbRecovery the ADB keep-alive recovery state, already rendered
 * @property adbKeepNotes the keep-alive notes, rendered as their wire codes
 */
data class HealthReport(
    val helperUp: Boolean? = null,
    val helperLastUpMs: Long? = null,
    val adbWireless: AdbWireless? = null,
    val adbPersistent: Boolean? = null,
    val adbPort: Int? = null,
    val adbPortScope: AdbPortScope? = null,
    val projectionOk: Boolean? = null,
    val adbEnabled: Int? = null,
    val adbWiressEnable: String? = null,
    val adbWiressConnect: String? = null,
    val adbPersistPort: Int? = null,
    val writeSecureSettings: Boolean? = null,
    val writeSecureSettingsLost: Boolean? = null,
    val adbActivated: Boolean? = null,
    val adbActivatedMs: Long? = null,
    val adbRestoreAtMs: Long? = null,
    val adbRestoreResult: String? = null,
    val adbPersistPortResult: String? = null,
    val adbRecovery: String? = null,
    val adbKeepNotes: List<String>? = null,
) {
    /**
     * Collapse to the single [HealthBadge] the screen shows: most-actionable first, advisory after, OK last,
     * UNKNOWN on no data.
     */
    fun badge(): HealthBadge {
        // Branch order is the priority: the first match wins. A null helperUp matches none of the
        // branches and falls through to UNKNOWN.
        return when {
            // the helper went down while ADB-wireless is still on.
            helperUp == false && adbWireless == AdbWireless.ON -> HealthBadge.HELPER_DOWN
            // helper down with ADB-wireless not on ⇒ "re-enable ADB".
            helperUp == false -> HealthBadge.ADB_OFF_NEEDS_REENABLE
            // Network exposure outranks a non-persistent setup, so a report with both shows only
            // ADB_EXPOSED_ON_NETWORK.
            helperUp == true && adbPortScope == AdbPortScope.NETWORK -> HealthBadge.ADB_EXPOSED_ON_NETWORK
            // Only an explicit false triggers this. An unknown adbPersistent (null) does not block
            // OK.
            helperUp == true && adbPersistent == false -> HealthBadge.REBOOT_WILL_DROP_ADB
            // A null projectionOk still counts as OK. Only an explicit false drops a helper-up
            // report with no other finding to UNKNOWN.
            helperUp == true && projectionOk != false -> HealthBadge.OK
            else -> HealthBadge.UNKNOWN
        }
    }

    /** A report with nothing known yet. */
    val isEmpty: Boolean get() = this == EMPTY

    /**
     * Fill in the ADB keep-alive group from [status], keeping the helper / wireless / projection fields as they are.
     * A non-numeric ADB-enabled setting becomes `null`; enum results become their lowercase names.
     */
    fun withKeep(status: AdbKeepStatus): HealthReport = copy(
        adbEnabled = (status.adbEnabled as? SettingValue.Number)?.value,
        adbWiressEnable = status.wiressEnable,
        adbWiressConnect = status.wiressConnect,
        adbPersistPort = status.readout?.persistPort,
        writeSecureSettings = status.permissionHeld,
        writeSecureSettingsLost = status.permissionLost,
        adbActivated = status.record != null,
        adbActivatedMs = status.record?.firstSeenAtMillis,
        adbRestoreAtMs = status.series?.lastAtWallMillis,
        adbRestoreResult = status.series?.verdict?.name?.lowercase(Locale.ROOT),
        adbPersistPortResult = status.persistPort?.result?.name?.lowercase(Locale.ROOT),
        adbRecovery = status.recovery,
        adbKeepNotes = status.notes().map { it.wire },
    )

    /**
     * Serialise to one single-line JSON object, fields emitted in a **fixed order** and only when known (non-null).
     * Booleans are JSON booleans, numbers are emitted raw, [AdbWireless]/[AdbPortScope] are their lowercase names,
     * strings are quoted, and [adbKeepNotes] is a JSON string array.
     */
    fun toJson(): String {
        // A list of pairs keeps the insertion order, so the key order in the output is the order
        // of the statements below. Reordering them changes the emitted JSON.
        val parts = ArrayList<Pair<String, String>>()
        helperUp?.let { parts += "helperUp" to it.toString() }
        helperLastUpMs?.let { parts += "helperLastUpMs" to it.toString() }
        adbWireless?.let { parts += "adbWireless" to Json.quote(it.name.lowercase(Locale.ROOT)) }
        adbPersistent?.let { parts += "adbPersistent" to it.toString() }
        adbPort?.let { parts += "adbPort" to it.toString() }
        adbPortScope?.let { parts += "adbPortScope" to Json.quote(it.name.lowercase(Locale.ROOT)) }
        projectionOk?.let { parts += "projectionOk" to it.toString() }
        // the ADB keep-alive group, as filled in by [withKeep].
        adbEnabled?.let { parts += "adbEnabled" to it.toString() }
        adbWiressEnable?.let { parts += "adbWiressEnable" to Json.quote(it) }
        adbWiressConnect?.let { parts += "adbWiressConnect" to Json.quote(it) }
        adbPersistPort?.let { parts += "adbPersistPort" to it.toString() }
        writeSecureSettings?.let { parts += "writeSecureSettings" to it.toString() }
        writeSecureSettingsLost?.let { parts += "writeSecureSettingsLost" to it.toString() }
        adbActivated?.let { parts += "adbActivated" to it.toString() }
        adbActivatedMs?.let { parts += "adbActivatedMs" to it.toString() }
        adbRestoreAtMs?.let { parts += "adbRestoreAtMs" to it.toString() }
        adbRestoreResult?.let { parts += "adbRestoreResult" to Json.quote(it) }
        adbPersistPortResult?.let { parts += "adbPersistPortResult" to Json.quote(it) }
        adbRecovery?.let { parts += "adbRecovery" to Json.quote(it) }
        // An empty list is non-null and is emitted as "[]". Reports that went through withKeep
        // always carry this key, because notes() is mapped to a non-null list.
        adbKeepNotes?.let { n -> parts += "adbKeepNotes" to n.joinToString(",", "[", "]") { Json.quote(it) } }
        // With no known fields the result is "{}". For example, helperUp = true and adbPort = 5555
        // give {"helperUp":true,"adbPort":5555}.
        return parts.joinToString(",", "{", "}") { (k, v) -> "${Json.quote(k)}:$v" }
    }

    /**
     * isEmpty compares against EMPTY by data-class equality, so every field must keep a null
     * default for that check to hold. After withKeep a report is never empty, because adbActivated
     * and adbKeepNotes are then always non-null.
     */
    companion object {
        /** Nothing known. */
        val EMPTY: HealthReport = HealthReport()

        /**
         * Assemble a report from pre-gathered facts: [helperUp], [helperLastUpMs] and [projectionOk] as given, and
         * the wireless / persistence / port fields from [readout].
         */
        fun from(
            helperUp: Boolean?,
            helperLastUpMs: Long?,
            projectionOk: Boolean?,
            readout: AdbHealthReadout,
        ): HealthReport = HealthReport(
            helperUp = helperUp,
            helperLastUpMs = helperLastUpMs,
            adbWireless = readout.adbWireless,
            adbPersistent = readout.adbPersistent,
            adbPort = readout.adbPort,
            adbPortScope = readout.adbPortScope,
            projectionOk = projectionOk,
        )
    }
}
