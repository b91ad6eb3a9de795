package dev.landarex.core.tariff

/** How trips are priced. */
sealed interface TripPricingRule {
    /** Trips priced at the home rate. */
    data object HomeRate : TripPricingRule

    /** Trips priced at the DC rate. */
    data object DcRate : TripPricingRule

    /** Trips priced from recorded charges. */
    data object FromCharges : TripPricingRule

    /** A fixed price per kWh. */
    data class Fixed(val pricePerKwh: Double) : TripPricingRule

    /**
     * The name alone loses a Fixed price: nameOf(Fixed(0.25)) is "fixed", and only parse("fixed",
     * 0.25) restores it.
     */
    companion object {
        /** The name a rule is stored under. */
        fun nameOf(rule: TripPricingRule): String =
            when (rule) {
                // parse reads these strings back; renaming one makes stored rules fall back to
                // HomeRate.
                HomeRate -> "home"
                DcRate -> "dc"
                FromCharges -> "charges"
                is Fixed -> "fixed"
            }

        /** Unknown names, and "fixed" without a price, fall back to the home rate. */
        fun parse(
            name: String?,
            fixedPrice: Double?,
        ): TripPricingRule =
            when (name) {
                "dc" -> DcRate
                "charges" -> FromCharges
                "fixed" -> fixedPrice?.let(::Fixed) ?: HomeRate
                else -> HomeRate
            }
    }
}
