package dev.landarex.core.hud

/**
 * The service and topic ids stamped onto the HUD frame: u64 values of
 * the form `(service << 32) | instance` and `(group << 32) | event`.
 *
 * The defaults are the compiled-in ids.  A value that does not parse
 * stamps nothing.
 */
data class GatewayAddressing(
    val serviceId: Long,
    val topicId: Long,
) {
    companion object {
        const val DEFAULT_SERVICE_ID: Long = 3097367205183488L
        const val DEFAULT_TOPIC_ID: Long = 1127042368241665L

        val COMPILED = GatewayAddressing(DEFAULT_SERVICE_ID, DEFAULT_TOPIC_ID)

        /**
         * Parse an id field into the u64 it encodes.  Blank/garbage is
         * null (stamp nothing).  Decimal, or `0x`-prefixed hex
         * (`0x0003001000000001`).
         */
        fun parseId(raw: String?): Long? {
            // Lower-casing lets an upper-case 0X prefix and hex digits in either case parse.
            val canon = raw?.trim()?.lowercase().orEmpty()
            if (canon.isEmpty()) return null
            // A leading minus, a bare "0x", or a value past 2^64-1 fails to parse and yields null.
            return runCatching {
                // both forms are unsigned: a value above 2^63-1 keeps its
                // bit pattern as a negative Long
                if (canon.startsWith("0x")) {
                    canon.removePrefix("0x").toULong(16).toLong()
                } else {
                    // For example, "18446744073709551615" comes back as -1L.
                    canon.toULong(10).toLong()
                }
            }.getOrNull()
        }
    }
}
