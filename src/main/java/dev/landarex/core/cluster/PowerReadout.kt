package dev.landarex.core.cluster

/**
 * The unit the power card renders in; [key] is the value [ofKey] looks up.
 */
enum class PowerReadout(val key: String) {
    KW("kw"),
    PERCENT("pct"),
    KWH_PER_100_KM("kwh100"),
    WH_PER_KM("whkm"),
    BATTERY_PERCENT_PER_HOUR("socph");

    /** Only the battery-percent-per-hour view needs the pack capacity. */
    val needsPackCapacity: Boolean get() = this == BATTERY_PERCENT_PER_HOUR

    companion object {
        val DEFAULT: PowerReadout = KW

        /**
         * A null or unmatched key yields null, not DEFAULT; keys must stay unique for the match to
         * be unambiguous.
         */
        fun ofKey(key: String?): PowerReadout? = entries.firstOrNull { it.key == key }
    }
}
