/*
 * Holds lifetime energy totals for one scope; only the scope and total kWh are required, and the
 * other fields default to null.
 */
package dev.landarex.core.derived

data class LifetimeTotals(
    val scope: LifetimeScope,
    val totalKwh: Double,
    val acKwh: Double? = null,
    val dcKwh: Double? = null,
    val sessionCount: Int? = null,
    /** Equivalente cicli completi. */
    val equivalentFullCycles: Double? = null,
)
