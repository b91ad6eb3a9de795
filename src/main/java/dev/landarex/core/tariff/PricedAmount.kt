package dev.landarex.core.tariff

import dev.landarex.core.text.Say

/**
 * A priced amount and the plain words for how it was arrived at.
 *
 * @property cost what is owed or saved, in the tariff's currency.
 * @property pricePerKwh the rate applied, per kWh of what was billed.
 * @property lossPercent the chargepoint loss assumed, or null when an exact meter reading was used.
 * @property billedKwh the energy the tariff is applied to.
 * @property why how the price was found, as a [Say] so it can be read in the reader's language.
 * @property estimated true when the rate rests on an estimate.
 */
data class PricedAmount(
    val cost: Double,
    val pricePerKwh: Double,
    val lossPercent: Double? = null,
    val billedKwh: Double,
    val why: Say,
    val estimated: Boolean = false,
)
