package dev.landarex.core.translate

/**
 * The configuration a [ResTable] was built for — a language + region, packed
 * into 2 bytes apiece to match the on-disk `ResTable_config`.
 */
data class ResConfig(
    /** ISO 639-1 language, e.g. `"en"`. Empty for the default config. */
    val language: String,
    /** ISO 3166-1 country, e.g. `"US"`. Empty for the default config. */
    val country: String,
) {
    /** The locale-less default table. */
    val isDefault: Boolean get() = language.isEmpty() && country.isEmpty()

    /** `en` and none of the Android pseudolocales. */
    val isEnglish: Boolean
        get() = language == "en" && country !in PSEUDO_REGIONS

    /** Safe to pull translated values from. */
    val isDefaultOrEnglish: Boolean get() = isDefault || isEnglish

    companion object {
        /** Smaller configs do not reach the language and region fields. */
        private const val MIN_SIZE = 12

        private val PSEUDO_REGIONS = setOf("XA", "XB")

        /**
         * A clear high bit in the first byte means two plain ASCII letters; a set bit means three
         * 5-bit values, each added to base.
         */
        private fun unpack(raw0: Int, raw1: Int, base: Char): String {
            // Both bytes zero marks the field as unset, giving an empty string.
            if (raw0 == 0 && raw1 == 0) return ""
            return if ((raw0 and 0x80) == 0) {
                charArrayOf(raw0.toChar(), raw1.toChar()).concatToString()
            } else {
                charArrayOf(
                    base + (raw1 and 0x1F),
                    base + (((raw1 and 0xE0) shr 5) or ((raw0 and 0x03) shl 3)),
                    base + ((raw0 and 0x7C) shr 2),
                ).concatToString()
            }
        }

        /**
         * Decodes the `ResTable_config` that begins at [offset] within [data].
         *
         * `size` and the packed language/region sit at fixed offsets 0/8/10.
         * [readByte] yields zero outside [data].
         */
        internal fun read(data: ByteArray, offset: Long, length: Long): ResConfig {
            // Little-endian 32-bit size, capped at length so the header cannot claim bytes past
            // the entry.
            val size = minOf(
                (readByte(data, offset) or (readByte(data, offset + 1) shl 8) or
                    (readByte(data, offset + 2) shl 16) or (readByte(data, offset + 3) shl 24)).toLong(),
                length,
            )
            // Too short to hold language and region, so it is read as the default config.
            if (size < MIN_SIZE) return ResConfig("", "")
            return ResConfig(
                language = unpack(readByte(data, offset + 8), readByte(data, offset + 9), 'a'),
                country = unpack(readByte(data, offset + 10), readByte(data, offset + 11), '0'),
            )
        }

        private fun readByte(data: ByteArray, offset: Long): Int {
            // Reads outside the buffer give 0, so a truncated entry yields empty fields instead of
            // throwing.
            if (offset < 0 || offset >= data.size) return 0
            return data[offset.toInt()].toInt() and 0xFF
        }
    }
}
