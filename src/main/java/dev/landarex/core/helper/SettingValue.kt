package dev.landarex.core.helper

/**
 * What a setting holds. An absent value is read as the string `"null"`, so absence is a value here,
 * not a string, and a stored copy can carry it too.
 *
 * [encode] and [decode] share one convention, so the two sides of the channel agree.
 */
sealed interface SettingValue {
    /** The setting is not there. */
    data object Unset : SettingValue {
        /**
         * This matches STORED_UNSET, so printed and encoded forms agree.
         */
        override fun toString(): String = "unset"
    }

    data class Number(val value: Int) : SettingValue {
        override fun toString(): String = value.toString()
    }

    companion object {
        private const val STORED_UNSET = "unset"

        /** Reads a raw setting string; `"null"` is taken as [Unset]. */
        fun read(raw: String?): SettingValue? {
            if (raw == null) return null
            val value = raw.trim()
            // Trimming comes first, so " null " is also Unset. Text that is not a whole integer
            // gives null, not Unset.
            if (value == "null") return Unset
            return value.toIntOrNull()?.let(::Number)
        }

        fun of(number: Int): SettingValue = Number(number)

        /** Encode onto the channel. [Unset] is its own word, not a number. */
        fun encode(value: SettingValue): String = when (value) {
            Unset -> STORED_UNSET
            is Number -> value.value.toString()
        }

        /** Decode from the channel; null when the text is neither. */
        fun decode(s: String?): SettingValue? = when (s) {
            // The channel word is "unset", not "null", and decode does not trim, so " 5" on the
            // channel decodes to null.
            STORED_UNSET -> Unset
            null -> null
            else -> s.toIntOrNull()?.let(::Number)
        }
    }
}
