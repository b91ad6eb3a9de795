package dev.landarex.core.carstatus

import dev.landarex.core.licence.Json
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * A snapshot of the car's status. Every physical field is optional: a field the
 * poll couldn't prove is simply absent, never guessed.
 *
 * [seq] is a non-negative sequence number, separate from the read timestamp.
 */
data class CarStatusRecord(
    val seq: Long,
    val readAtMs: Long,
    val soc: Double? = null,
    val rangeKm: Double? = null,
    val charging: Boolean? = null,
    /** Charge power in kW. */
    val chargePowerKw: Double? = null,
    /** One of [GEARS]. */
    val gear: String? = null,
    val speedKmh: Double? = null,
    val odometerKm: Double? = null,
    val batteryTempC: Double? = null,
    val cabinTempC: Double? = null,
    val outsideTempC: Double? = null,
    val aux12vV: Double? = null,
    val locked: Boolean? = null,
) {
    /**
     * Throws IllegalArgumentException on a negative seq; fromJson checks first so it can return
     * null instead.
     */
    init {
        require(seq >= 0) { "seq must be >= 0" }
    }

    /** The wire form. Null fields are omitted. */
    fun toJson(): String = buildList {
        // seq and readAtMs are always written, matching what fromJson requires to read a record
        // back.
        add("seq" to seq.toString())
        add("readAtMs" to readAtMs.toString())
        // Scales differ per field: soc 1 decimal, range whole km, charge power and 12 V 2
        // decimals.
        soc?.let { add("soc" to number(it, 1)) }
        rangeKm?.let { add("rangeKm" to number(it, 0)) }
        charging?.let { add("charging" to it.toString()) }
        chargePowerKw?.let { add("chargePowerKw" to number(it, 2)) }
        gear?.let { add("gear" to Json.quote(it)) }
        speedKmh?.let { add("speedKmh" to number(it, 1)) }
        odometerKm?.let { add("odometerKm" to number(it, 1)) }
        batteryTempC?.let { add("batteryTempC" to number(it, 1)) }
        cabinTempC?.let { add("cabinTempC" to number(it, 1)) }
        outsideTempC?.let { add("outsideTempC" to number(it, 1)) }
        aux12vV?.let { add("aux12vV" to number(it, 2)) }
        locked?.let { add("locked" to it.toString()) }
    }.joinToString(",", "{", "}") { (key, value) -> Json.quote(key) + ":" + value }

    /**
     * Only seq is printed; readings never appear in toString output.
     */
    override fun toString(): String = "CarStatusRecord(seq=$seq)"

    companion object {
        val GEARS: Set<String> = setOf("P", "R", "N", "D")

        // Longs are widened; non-finite doubles and any other type read as absent.
        private fun num(map: Map<String, Any?>, key: String): Double? = when (val value = map[key]) {
            is Long -> value.toDouble()
            is Double -> if (value.isInfinite() || value.isNaN()) null else value
            else -> null
        }

        /** Null when seq is missing, not a Long or negative, or readAtMs is missing or not a Long. */
        fun fromJson(map: Map<String, Any?>): CarStatusRecord? {
            // Checked here, before the constructor, so a negative seq yields null rather than an
            // exception.
            val seq = (map["seq"] as? Long)?.takeIf { it >= 0 } ?: return null
            // A Double timestamp fails this cast and the record is rejected.
            val readAtMs = map["readAtMs"] as? Long ?: return null
            // Unlike the constructor, this drops any gear outside GEARS.
            return CarStatusRecord(
                seq = seq,
                readAtMs = readAtMs,
                soc = num(map, "soc"),
                rangeKm = num(map, "rangeKm"),
                charging = map["charging"] as? Boolean,
                chargePowerKw = num(map, "chargePowerKw"),
                gear = (map["gear"] as? String)?.takeIf { it in GEARS },
                speedKmh = num(map, "speedKmh"),
                odometerKm = num(map, "odometerKm"),
                batteryTempC = num(map, "batteryTempC"),
                cabinTempC = num(map, "cabinTempC"),
                outsideTempC = num(map, "outsideTempC"),
                aux12vV = num(map, "aux12vV"),
                locked = map["locked"] as? Boolean,
            )
        }

        /** JSON number: no NaN/Infinity, no exponent, no trailing-zero noise. */
        internal fun number(value: Double, scale: Int): String {
            require(value.isFinite()) { "not a JSON number" }
            // BigDecimal(double) keeps the exact binary value, so 2.675 at scale 2 gives "2.67".
            // toPlainString is needed because stripping 100 gives 1E+2; this way it prints "100".
            var out = BigDecimal(value).setScale(scale, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString()
            if (out == "-0") out = "0"
            return out
        }
    }
}
