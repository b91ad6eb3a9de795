package dev.landarex.ui

import dev.landarex.core.charging.ChargeType

/** Pricing: the tariff timeline, flat prices and measured charging losses. */
suspend fun TripsViewModel.loadTariffUi(): TariffUi =
    TariffUi(
        periods = trips.pricing.timeline().periods,
        currency = trips.settings.currency,
        flatAc = trips.settings.flatAcPricePerKwh,
        flatDc = trips.settings.flatDcPricePerKwh,
        measuredAcLossPercent = trips.measuredLossPercent(ChargeType.AC),
        measuredDcLossPercent = trips.measuredLossPercent(ChargeType.DC),
    )
