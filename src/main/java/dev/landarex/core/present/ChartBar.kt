package dev.landarex.core.present

/**
 * One bar on a chart: its start time, its value and how many trips it covers.
 */
data class ChartBar(
  /** The bar's start time in epoch millis. */
  val startMillis: Long,
  val value: Double,
  /** How many trips the bar covers. */
  val tripCount: Int,
)
