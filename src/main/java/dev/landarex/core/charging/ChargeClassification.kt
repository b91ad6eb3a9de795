package dev.landarex.core.charging

/**
 * What kind of charge this window was, and how we know.
 *
 * Classifying a home charge as DC would bill it at the public tariff, so the cheaper tariff is the
 * default, and DC must be earned with a basis that can justify it.
 */
object ChargeClassification {

    /** Power at or above which a charge is taken as DC. */
    const val AC_DC_BOUNDARY_KW = 15.0

    /** Bounds the elapsed window time is clamped into. */
    const val MIN_ELAPSED_MILLIS = 3 * 60 * 1000L
    /**
     * 16 h is 57,600,000 ms. Both bounds shape the average rate used below.
     */
    const val MAX_ELAPSED_MILLIS = 16 * 60 * 60 * 1000L

    data class Result(
        val type: ChargeType,
        val basis: ChargeTypeBasis,
        /** The measured figure behind the decision, for the record. */
        val why: String
    )

    /**
     * @param gunState the gun byte at charge end, if it was observed at all.
     * @param peakPowerKw the highest power sampled in the window, if any.
     * @param energyKwh the charge-side energy the window carries, if any.
     * @param startMillis window start; null when the window itself is absent.
     * @param nowMillis the caller's clock, kept injectable.
     */
    fun classify(
        gunState: Int?,
        peakPowerKw: Double?,
        energyKwh: Double?,
        startMillis: Long?,
        nowMillis: Long
    ): Result {
        // The gun state names the connector directly when it is known.
        PlugSignals.typeFromGun(gunState)?.let {
            // A known gun state wins even when a power reading would say otherwise.
            return Result(it, ChargeTypeBasis.GUN_STATE, "gun state $gunState names the connector")
        }

        // A measured peak rate is the next best thing.
        peakPowerKw?.let { peak ->
            if (peak.isFinite() && peak > 0.0) {
                // Exactly 15.0 kW is DC. A zero, negative or non-finite peak falls through to the
                // average rate.
                val type = if (peak >= AC_DC_BOUNDARY_KW) ChargeType.DC else ChargeType.AC
                return Result(type, ChargeTypeBasis.OBSERVED_PEAK_POWER, "observed peak %.1f kW".format(peak))
            }
        }

        // kWh over a bracketed elapsed time gives an average rate: 50 kWh in 3 hours is 17 kW.
        val elapsedMillis = usableElapsedMillis(startMillis, nowMillis)
        if (energyKwh != null && energyKwh > 0.0 && elapsedMillis != null) {
            // Uses the clamped span: 2 kWh over 1 minute is taken as 3 minutes, giving 40 kW and
            // DC. 10 kWh over 20 hours is taken as 16 hours, giving 0.625 kW and AC. The recorded
            // hours are the clamped ones.
            val avgKw = energyKwh / (elapsedMillis / 3_600_000.0)
            val type = if (avgKw >= AC_DC_BOUNDARY_KW) ChargeType.DC else ChargeType.AC
            return Result(
                type,
                ChargeTypeBasis.ENERGY_OVER_TIME,
                "%.1f kWh over %.1f h".format(energyKwh, elapsedMillis / 3_600_000.0)
            )
        }

        // Nothing to go on: assume the cheaper tariff.
        return Result(ChargeType.AC, ChargeTypeBasis.ASSUMED_CHEAPER_TARIFF, "no usable evidence; defaulting to the cheaper tariff")
    }

    /**
     * The window's own wall-clock span, bracketed. Units are the caller's: ms in, ms out. Null when
     * the start is unknown or lies after [nowMillis].
     */
    fun usableElapsedMillis(startMillis: Long?, nowMillis: Long): Long? {
        val start = startMillis ?: return null
        val rows = nowMillis - start
        // A start after now yields null, which leads to the cheaper-tariff default unless gun or
        // peak decided first.
        if (rows < 0L) return null
        return rows.coerceIn(MIN_ELAPSED_MILLIS, MAX_ELAPSED_MILLIS)
    }
}
