package dev.landarex.core.carstatus

import dev.landarex.core.poll.ChargeStatus
import dev.landarex.core.poll.Derivations
import dev.landarex.core.poll.LivenessGate
import dev.landarex.core.poll.VehicleState

/**
 * Builds a [CarStatusRecord] from one [VehicleState] and a clock reading, and returns
 * a status-less record unless that state is good at that time.
 */
object CarStatusRecordBuilder {

    /** Oldest snapshot age, in milliseconds, still accepted as good. */
    const val MAX_AGE_MS: Long = 90_000L

    private const val LOCK_UNLOCKED = 1

    private const val LOCK_LOCKED = 2

    // Bound, in °C, on the plausible average cell temperature.
    private const val CELL_TEMP_PLAUSIBLE_C = 100.0

    /**
     * @param seq the record's sequence number
     * @param nowMs phone wall clock
     * @param rangeKm remaining range in km; dropped unless finite and non-negative
     */
    fun build(
        state: VehicleState,
        seq: Long,
        nowMs: Long,
        rangeKm: Double? = null,
    ): CarStatusRecord {
        val snapshot = state.snapshot
        // The status-less record is stamped with nowMs, not the snapshot time.
        if (snapshot == null || !isGood(state, nowMs)) {
            return CarStatusRecord(seq = seq, readAtMs = nowMs)
        }
        // Non-finite and held values count as absent.
        fun fresh(id: String): Double? =
            snapshot.values[id]?.takeIf { it.isFinite() && !snapshot.isHeld(id) }

        val charging = Derivations.INSTANCE.chargeStatus(
            fresh("gunState")?.toInt(),
            fresh("bmsChargingState")?.toInt(),
        ).let {
            // UNKNOWN maps to null, not false, so an unproven state is omitted.
            when (it) {
                ChargeStatus.CHARGING -> true
                ChargeStatus.PLUGGED_IN_NOT_CHARGING, ChargeStatus.NOT_PLUGGED_IN -> false
                ChargeStatus.UNKNOWN -> null
            }
        }
        // kW only while charging.
        val chargePowerKw = if (charging == true) {
            val voltage = fresh("hvVoltageV")
            val current = fresh("hvCurrentA")
            if (voltage != null && current != null) {
                // Current is negative while charging, so the charge-in power is the
                // negated product, as kilowatts.
                (-(current * voltage) / 1000.0).takeIf { it >= 0.0 }
            } else {
                null
            }
        } else {
            null
        }
        // Average of the min and max cell temperatures, dropped when implausible.
        val cellTempMinC = fresh("cellTempMinC")
        val cellTempMaxC = fresh("cellTempMaxC")
        // Example: min 20 and max 30 give 25. Both bounds are inclusive, and a missing min or max
        // drops the value.
        val avgCellTempC = if (cellTempMinC != null && cellTempMaxC != null) {
            ((cellTempMinC + cellTempMaxC) / 2.0)
                .takeIf { it in -CELL_TEMP_PLAUSIBLE_C..CELL_TEMP_PLAUSIBLE_C }
        } else {
            null
        }
        // A good record carries the snapshot's production time, not nowMs.
        return CarStatusRecord(
            seq = seq,
            readAtMs = snapshot.producedAtMillis,
            soc = fresh("soc")?.takeIf { it in 0.0..100.0 },
            rangeKm = rangeKm?.takeIf { it.isFinite() && it >= 0.0 },
            charging = charging,
            chargePowerKw = chargePowerKw,
            gear = gearLetter(fresh("gear")),
            speedKmh = fresh("speedKmh")?.takeIf { it >= 0.0 },
            odometerKm = fresh("odometer")?.takeIf { it >= 0.0 },
            batteryTempC = avgCellTempC,
            cabinTempC = fresh("cabinTempC"),
            outsideTempC = fresh("outsideTempC"),
            aux12vV = fresh("auxVoltageV")?.takeIf { it > 0.0 },
            locked = when (fresh("doorLockState")?.toInt()) {
                // Any lock code other than 1 or 2 leaves locked absent.
                LOCK_LOCKED -> true
                LOCK_UNLOCKED -> false
                else -> null
            },
        )
    }

    /** Good means a snapshot exists, the transport is answering, the snapshot is at
     *  most [MAX_AGE_MS] old at [nowMs], and [LivenessGate] accepts it. */
    fun isGood(
        state: VehicleState,
        nowMs: Long,
    ): Boolean {
        val snapshot = state.snapshot ?: return false
        if (!state.transportAnswering) return false
        // An age of exactly MAX_AGE_MS still passes, and so does a snapshot timestamped after
        // nowMs.
        if (nowMs - snapshot.producedAtMillis > MAX_AGE_MS) return false
        return LivenessGate.isLive(snapshot)
    }

    /** Raw gear 1..4 maps to P/R/N/D; anything else is null. */
    fun gearLetter(raw: Double?): String? = when (raw?.toInt()) {
        1 -> "P"
        2 -> "R"
        3 -> "N"
        4 -> "D"
        else -> null
    }
}
