package dev.landarex.ui

import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.text.Say

/**
 * The Tariff screen's state. Empty [periods] means no tariff has been entered yet.
 */
data class TariffUi(
    val periods: List<TariffPeriod> = emptyList(),
    /** The one shown currency. */
    val currency: String = "AMD",
    /** Remembered flat rates (null until set). */
    val flatAc: Double? = null,
    val flatDc: Double? = null,
    /** Measured charging loss rates (null until measured). */
    val measuredAcLoss: Double? = null,
    val measuredDcLoss: Double? = null,
    /** A notice to show on the screen, if any. */
    val notice: Say? = null,
)
