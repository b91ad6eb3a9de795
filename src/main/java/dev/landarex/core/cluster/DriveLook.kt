package dev.landarex.core.cluster

/** A drive look and the raw value that stands for it. */
enum class DriveLook(val raw: Int) {
    /** Eco. */
    ECO(0x01),

    /** Normal. */
    NORMAL(0x03),

    /** Sport. */
    SPORT(0x02),

    /** Off-Road. */
    OFFROAD(0x04);

    /** Stable persistence key. */
    val key: String get() = name

    companion object {
        /** The transient in-flight update value — matches no look. */
        const val IN_FLIGHT = 0

        val DEFAULT = NORMAL

        /**
         * Matches by raw value, not position, since raw values are out of order. Null and
         * IN_FLIGHT both give null.
         */
        fun ofRaw(raw: Int?): DriveLook? = entries.firstOrNull { it.raw == raw }
        /**
         * The key is the constant's name, so renaming a constant orphans stored keys.
         */
        fun ofKey(key: String?): DriveLook? = entries.firstOrNull { it.key == key }
    }
}
