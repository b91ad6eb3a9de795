/*
 * Looks up per-100-km consumption and full-charge range for a battery temperature from a manual
 * table; rows are sorted once at construction, and both lookups share one interpolation routine.
 */
package dev.landarex.core.derived

/**
 * Lineare Interpolation über die nach `batteryTempC` sortierten Zeilen;
 * außerhalb des Bereichs wird auf die erste bzw. letzte Zeile geklemmt.
 *
 * `rangeAtFullKm`-Intervalle mit null-Endpunkt liefern null.
 */
class RangeTable(rows: List<ManualRangeRow>) {
    val rows: List<ManualRangeRow> = rows.sortedBy { it.batteryTempC }

    /**
     * The range lookup is offered only when every row has a range value; an empty table counts as
     * unusable.
     */
    val rangeColumnUsable: Boolean = rows.isNotEmpty() && rows.all { it.rangeAtFullKm != null }

    fun kwhPer100At(tempC: Double?): Double? = interpolate(tempC) { it.kwhPer100 }

    fun rangeAtFullKmAt(tempC: Double?): Double? =
        if (!rangeColumnUsable) null else interpolate(tempC) { it.rangeAtFullKm }

    private inline fun interpolate(tempC: Double?, selector: (ManualRangeRow) -> Number?): Double? {
        if (rows.isEmpty()) return null
        if (tempC == null) return null
        if (tempC <= rows.first().batteryTempC) return selector(rows.first())?.toDouble()
        if (tempC >= rows.last().batteryTempC) return selector(rows.last())?.toDouble()
        for (i in 0 until rows.size - 1) {
            val below = rows[i]
            val above = rows[i + 1]
            if (tempC in below.batteryTempC..above.batteryTempC) {
                val span = above.batteryTempC - below.batteryTempC
                // Adjacent rows with equal temperatures would divide by zero, so the lower row's
                // value is used.
                if (span <= 0.0) return selector(below)?.toDouble()
                // Example: rows at 10 and 20 °C with 18 and 14 kWh, and tempC 15, give a ratio of
                // 0.5 and 16 kWh.
                val ratio = (tempC - below.batteryTempC) / span
                val belowValue = selector(below)?.toDouble() ?: return null
                val aboveValue = selector(above)?.toDouble() ?: return null
                return belowValue + ratio * (aboveValue - belowValue)
            }
        }
        return selector(rows.last())?.toDouble()
    }
}
