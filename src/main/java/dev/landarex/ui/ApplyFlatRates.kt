package dev.landarex.ui

import dev.landarex.core.tariff.RepricingRequest

internal suspend fun TripsViewModel.applyFlatRates(acPerKwh: Double?, dcPerKwh: Double?) {
    // Both rates are saved before any repricing starts.
    trips.settings.setFlatAcPricePerKwh(acPerKwh)
    trips.settings.setFlatDcPricePerKwh(dcPerKwh)
    // Everything is repriced only when a tariff is set.
    if (trips.pricing.tariffIsSet()) trips.pricing.reprice(RepricingRequest.everything())
}
