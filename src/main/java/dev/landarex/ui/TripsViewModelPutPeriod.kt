package dev.landarex.ui

import dev.landarex.core.tariff.TariffPeriod

/** Saves a tariff period and returns the store's report. */
suspend fun TripsViewModel.putPeriod(period: TariffPeriod) = trips.putTariffPeriod(period)
