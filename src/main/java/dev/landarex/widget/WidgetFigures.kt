package dev.landarex.widget

import dev.landarex.core.widget.WidgetRules

/**
 * The live figures the widget can display. Every value field is nullable; null means the value is
 * not available.
 */
data class WidgetFigures(
    val carData: Boolean = false,
    // State of charge, in percent.
    val socPercent: Double? = null,
    val charging: Boolean = false,
    // Current driving session.
    val tripDurationMillis: Long? = null,
    val tripDistanceKm: Double? = null,
    // km per 1% of charge.
    val kmPerPercent: Double? = null,
    val rangeKm: Double? = null,
    val consumptionKwhPer100: Double? = null,
    val trend: WidgetRules.Trend? = null,
    // Climate.
    val cabinTempC: Double? = null,
    val batteryTempC: Double? = null,
    // Auxiliary battery voltage.
    val auxVoltageV: Double? = null,
)
