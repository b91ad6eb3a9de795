package dev.landarex.core.adbkeep

import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.helper.SettingValue

/**
 * The app's notes on one successful ADB activation: when it was first seen and last confirmed, the
 * port it answered on, and the settings that were seen at that moment.
 *
 * [adbEnabled] is the raw `adb_enabled` value; `null` when it was not read.
 */
data class AdbActivationRecord(
    val firstSeenAtMillis: Long,
    val lastSeenAtMillis: Long,
    val port: Int,
    val adbEnabled: SettingValue?,
    val wiressEnable: String?,
    val wiressConnect: String?
) {
    companion object {
        /** The classic plain-TCP ADB port. */
        const val CLASSIC_PORT = 5555

        /**
         * Builds the record to store when the helper reports an ADB-capable state.
         *
         * The readout's values win. Where the readout is missing or a value in it is missing, the value
         * already on record is kept rather than erased, field by field. Without a positive port from the
         * readout or the record, [defaultPort] is used.
         */
        fun onHelperUp(
            existing: AdbActivationRecord?,
            readout: AdbHealthReadout?,
            nowMillis: Long,
            defaultPort: Int
        ): AdbActivationRecord {
            // A port of zero or less in the readout does not count. With readout port 0 and 5555
            // on record, 5555 is kept. With no record either, defaultPort is used.
            val port = readout?.adbPort?.takeIf { it > 0 }
                ?: existing?.port
                ?: defaultPort
            // Only lastSeenAtMillis moves forward. firstSeenAtMillis keeps the first value ever
            // stored.
            return AdbActivationRecord(
                firstSeenAtMillis = existing?.firstSeenAtMillis ?: nowMillis,
                lastSeenAtMillis = nowMillis,
                port = port,
                adbEnabled = readout?.adbEnabled ?: existing?.adbEnabled,
                wiressEnable = readout?.wiressEnable ?: existing?.wiressEnable,
                wiressConnect = readout?.wiressConnect ?: existing?.wiressConnect
            )
        }

        /** Reads the record a [KeepFile] holds; `null` when it was never written. */
        fun from(file: KeepFile): AdbActivationRecord? {
            // Without a first-seen time the file holds no record. A missing last-seen time falls
            // back to the first-seen one.
            val firstSeen = file.long(K_FIRST) ?: return null
            val lastSeen = file.long(K_LAST) ?: firstSeen
            // The port is required too, so a record without one reads as never written.
            val port = file.int(K_PORT) ?: return null
            return AdbActivationRecord(
                firstSeenAtMillis = firstSeen,
                lastSeenAtMillis = lastSeen,
                port = port,
                adbEnabled = SettingValue.decode(file.get(K_ADB_ENABLED)),
                wiressEnable = file.get(K_WIRESS_ENABLE),
                wiressConnect = file.get(K_WIRESS_CONNECT)
            )
        }

        const val PREFIX = "record."
        const val K_FIRST = PREFIX + "firstAt"
        const val K_LAST = PREFIX + "lastAt"
        const val K_PORT = PREFIX + "port"
        const val K_ADB_ENABLED = PREFIX + "adbEnabled"
        const val K_WIRESS_ENABLE = PREFIX + "wiressEnable"
        const val K_WIRESS_CONNECT = PREFIX + "wiressConnect"
    }

    /** Writes the record into a [KeepFile]. */
    fun values(): Map<String, String?> = mapOf(
        K_FIRST to firstSeenAtMillis.toString(),
        K_LAST to lastSeenAtMillis.toString(),
        K_PORT to port.toString(),
        // Null when the raw value was not read.
        K_ADB_ENABLED to adbEnabled?.let(SettingValue::encode),
        K_WIRESS_ENABLE to wiressEnable,
        K_WIRESS_CONNECT to wiressConnect
    )

    /** True when [other] carries the same port and settings. */
    fun sameValuesAs(other: AdbActivationRecord?): Boolean =
        other != null &&
            port == other.port &&
            adbEnabled == other.adbEnabled &&
            wiressEnable == other.wiressEnable &&
            wiressConnect == other.wiressConnect

    /** The port and settings of this record as readable text. */
    fun describe(): String {
        // Keeps "not read" (null) apart from "unset" (empty string), because the journal needs to
        // show both cases.
        fun show(value: String?): String = when (value) {
            null -> "not read"
            "" -> "unset"
            else -> "'$value'"
        }
        // adbEnabled is a SettingValue with no empty case, so it is printed as it is, or as "not
        // read".
        return "port $port, adb_enabled ${adbEnabled ?: "not read"}, " +
            "persist.sys.adb.wiress.enable ${show(wiressEnable)}, " +
            "sys.connect.adb.wiress ${show(wiressConnect)}"
    }
}
