package dev.landarex.core.text

/**
 * The shape a param's numbers take. It decides how many decimals show, whether thousands are
 * grouped, and whether the sign is shown.
 */
enum class Measure(
    val decimals: Int,
    val grouped: Boolean = false,
    val signed: Boolean = false
) {
    /** Decimal count is not fixed. */
    PLAIN(ADAPTIVE_DECIMALS),

    PERCENT(0),             // 49 %
    PERCENT_FINE(1),        // 49.3 %
    PERCENT_SIGNED(0, signed = true), // -3 %

    KM(1),                  // 17.4 km
    RANGE_KM(0),            // 402 km
    ODOMETER_KM(0, grouped = true), // 18,234 km
    KWH(1),                 // 54.8 kWh
    KWH_TOTAL(1, grouped = true),   // 10,977.5 kWh
    KWH_WHOLE(0, grouped = true),   // 54,000 kWh (grouped, zero decimals)
    KW(1),                  // 7.4 kW
    KW_SIGNED(0, signed = true),    // -288 kW
    KMH(0),                 // 112 km/h

    CELSIUS(1),             // 41.9 °C
    CELSIUS_WHOLE(0),       // 12 °C
    CELSIUS_SIGNED(0, signed = true), // -3 °C

    VOLT(1),                // 12.6 V
    VOLT_WHOLE(0),          // 399 V
    /**
     * Three decimals keep millivolt steps: 3.325 V equals 3325 mV.
     */
    VOLT_CELL(3),           // 3.325 V
    MILLIVOLT(0),           // 3325 mV
    AMP(1),                 // 0.8 A
    KPA(0),                 // 210 kPa
    WATT(0),                // 850 W
    RPM(0),                 // 3000 RPM
    KOHM(1),                // 12.4 kΩ
    MEGAOHM(1),             // 0.5 MΩ

    KWH_PER_100KM(1),       // 15.3 kWh/100km
    PERCENT_PER_DAY(1),     // 0.4 %/day
    KWH_PER_DAY(1),         // 0.9 kWh/day
    KM_PER_WEEK(0),         // 115 km/week
    /**
     * The semicolon closes the entry list; Kotlin requires it because the companion object
     * follows.
     */
    KM_PER_PERCENT(1); // 6.1 km/%

    /**
     * ADAPTIVE is negative, so it can never equal a real decimal count; code reading decimals has
     * to check for it before treating the value as a count.
     */
    companion object {
        /** Decimal counts of one kind are not fixed; see [PLAIN]. */
        const val ADAPTIVE = ADAPTIVE_DECIMALS
    }
}

/** [Measure.ADAPTIVE], readable by the enum entries before the companion exists. */
private const val ADAPTIVE_DECIMALS = -1
