package dev.landarex.core.health

import dev.landarex.core.helper.SettingValue

/**
 * One reading of the device's wireless adb state, built from values the caller has already read.
 * This type never reads or writes anything itself; it only derives and carries the facts a health
 * line needs, and encodes them as a single token line.
 */
data class AdbHealthReadout(
    /** Whether wireless adb is on, off, or not knowable from the readings given to [of]. */
    val adbWireless: AdbWireless,
    /**
     * Whether a valid persisted port was stored: `true` for a port in 1..[MAX_PORT], `false` for a
     * blank or invalid value, null when no value was read at all.
     */
    val adbPersistent: Boolean?,
    /**
     * The port the wireless debug reading reported, `0` for a non-numeric or out-of-range value,
     * or null when no port value was read.
     */
    val adbPort: Int?,
    /** Whether the socket listening on [adbPort] is reachable beyond this device (see [AdbSocketScope]). */
    val adbPortScope: AdbPortScope,
    /** The second setting reading passed to [of], kept as read. */
    val adbEnabled: SettingValue? = null,
    /** Free-text value with control characters stripped and capped at [TEXT_LIMIT]. */
    val wiressEnable: String? = null,
    /** Free-text value, same handling as [wiressEnable]. */
    val wiressConnect: String? = null,
    /** The persisted port, parsed like [adbPort]. */
    val persistPort: Int? = null,
) {
    /** Encodes this readout as one compact, index-stable token line. */
    fun encode(): String = listOf(
        adbWireless.name,
        when (adbPersistent) {
            // These tokens must match the "1"/"0" that decode checks for field 1. Any other token
            // decodes as null.
            null -> UNKNOWN_TOKEN
            true -> "1"
            false -> "0"
        },
        adbPort?.toString() ?: UNKNOWN_TOKEN,
        adbPortScope.name,
        adbEnabled?.let { SettingValue.encode(it) } ?: UNKNOWN_TOKEN,
        text(wiressEnable),
        text(wiressConnect),
        persistPort?.toString() ?: UNKNOWN_TOKEN,
    ).joinToString(SEP.toString())

    companion object {
        /** The "nothing knowable yet" state, with [adbWireless] = [AdbWireless.UNKNOWN]. */
        val UNKNOWN = AdbHealthReadout(AdbWireless.UNKNOWN, null, null, AdbPortScope.UNKNOWN)

        /** Upper bound of a valid 16-bit TCP port. */
        private const val MAX_PORT = 65535
        /** Longest free-text value the codec carries. */
        private const val TEXT_LIMIT = 64
        /** Prefix that marks a carried free-text value, so user text can never read as [UNKNOWN_TOKEN]. */
        private const val TEXT_MARK = "="

        /** Unit separator — won't appear in any field below. */
        const val SEP = 31.toChar()
        // Must differ from every enum name and every decimal port so decode can tell "not read"
        // apart from a value.
        private const val UNKNOWN_TOKEN = "?"

        /**
         * Decides a readout from already-read setting values and port strings; performs no I/O
         * itself, so the caller owns every read's failure mode.
         */
        fun of(
            adbWifiEnabled: SettingValue?,
            wirelessDebugEnabled: SettingValue?,
            wirelessDebugPort: String?,
            persistPort: String?,
            portScope: AdbPortScope,
            wiressEnable: String? = null,
            wiressConnect: String? = null,
        ): AdbHealthReadout {
            val port = portOf(wirelessDebugPort)
            val wireless = when {
                // A setting of 1 here alone means ON, whatever the port. The wireless debug
                // setting below also needs a port.
                adbWifiEnabled == SettingValue.Number(1) -> AdbWireless.ON
                // Wireless debugging enabled only counts as ON together with a nonzero port.
                wirelessDebugEnabled == SettingValue.Number(1) && (port ?: 0) > 0 -> AdbWireless.ON
                // Only when all three wireless readings are null is the state UNKNOWN. Any one
                // value read, even a blank port, makes an unmatched reading OFF, and persistPort
                // plays no part here.
                adbWifiEnabled == null && wirelessDebugEnabled == null && wirelessDebugPort == null ->
                    AdbWireless.UNKNOWN
                else -> AdbWireless.OFF
            }
            // adbEnabled carries the wireless debug reading, not adbWifiEnabled.
            return AdbHealthReadout(
                adbWireless = wireless,
                adbPersistent = persistentOf(persistPort),
                adbPort = port,
                adbPortScope = portScope,
                adbEnabled = wirelessDebugEnabled,
                wiressEnable = wiressEnable?.let(::word),
                wiressConnect = wiressConnect?.let(::word),
                persistPort = portOf(persistPort),
            )
        }

        /** Decodes a token line from [encode]; missing or unknown fields fall back to null or UNKNOWN. */
        fun decode(token: String?): AdbHealthReadout {
            // A null token gives no fields, so every property takes its fallback. Splitting on SEP
            // holds for text fields because word strips ISO control characters, and SEP (31) is
            // one.
            val f = token?.split(SEP) ?: emptyList()
            return AdbHealthReadout(
                adbWireless = f.getOrNull(0)
                    ?.let { name -> AdbWireless.entries.firstOrNull { it.name == name } }
                    ?: AdbWireless.UNKNOWN,
                adbPersistent = when (f.getOrNull(1)) { "1" -> true; "0" -> false; else -> null },
                adbPort = f.getOrNull(2)?.takeIf { it != UNKNOWN_TOKEN }?.toIntOrNull(),
                adbPortScope = f.getOrNull(3)
                    ?.let { name -> AdbPortScope.entries.firstOrNull { it.name == name } }
                    ?: AdbPortScope.UNKNOWN,
                adbEnabled = f.getOrNull(4)?.takeIf { it != UNKNOWN_TOKEN }?.let(SettingValue::decode),
                wiressEnable = f.getOrNull(5)?.let(::unword),
                wiressConnect = f.getOrNull(6)?.let(::unword),
                persistPort = f.getOrNull(7)?.takeIf { it != UNKNOWN_TOKEN }?.toIntOrNull(),
            )
        }

        /**
         * A blank stored value reads as "no persisted port" (`false`), a null one as unknown
         * (null); anything else is whether it parses to a valid port.
         */
        private fun persistentOf(storedPort: String?): Boolean? =
            when (val trimmed = storedPort?.trim()) {
                // A whitespace-only value trims to "" and reads as false, not unknown.
                null -> null
                "" -> false
                else -> trimmed.toIntOrNull() in 1..MAX_PORT
            }

        fun portOf(stored: String?): Int? {
            val trimmed = stored?.trim() ?: return null
            return when (val parsed = trimmed.toIntOrNull()) {
                // Non-numeric text yields 0, not null, so null keeps meaning "no value read". For
                // example "abc" → 0, "70000" → 0, " 5555 " → 5555.
                null -> 0 // freeform non-numeric write — no numeric port is honestly observable
                in 1..MAX_PORT -> parsed
                else -> 0 // 0 AND every out-of-range/negative freeform write: not a bindable port
            }
        }

        /** Codec-internal: null → [UNKNOWN_TOKEN]; else [word] under a [TEXT_MARK] prefix. */
        private fun text(stored: String?): String =
            if (stored == null) UNKNOWN_TOKEN else "$TEXT_MARK${word(stored)}"

        // A token lacking the mark, including UNKNOWN_TOKEN, decodes to null. A bare "=" decodes
        // to an empty string.
        private fun unword(token: String): String? =
            token.takeIf { it.startsWith(TEXT_MARK) }?.substring(1)

        /**
         * Turns a raw free-text value into one this type can carry: trimmed, control characters
         * stripped, and capped at [TEXT_LIMIT].
         */
        private fun word(raw: String): String =
            raw.trim().filterNot { it.isISOControl() }.take(TEXT_LIMIT)
    }
}
