/*
 * Checks that Pricing.priceCharge picks the tariff period in force at the session's start and
 * takes its AC or DC price. It bills pack energy divided by one minus the loss. Each test session
 * adds 40 kWh over one hour.
 */
package dev.landarex.core.tariff

import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import org.junit.Assert.assertEquals
import org.junit.Test

class PricingTest {

    /**
     * Only the second period sets a loss, so the first relies on the default.
     */
    private val timeline = TariffTimeline(
        listOf(
            TariffPeriod(startMillis = 0L, acPricePerKwh = 0.20, dcPricePerKwh = 0.40),
            TariffPeriod(startMillis = 1_000L, acPricePerKwh = 0.30, dcPricePerKwh = 0.50, dcLossPercent = 20.0),
        ),
    )

    private fun session(start: Long, type: ChargeType) = ChargingSession(
        startMillis = start,
        endMillis = start + 3_600_000L,
        energyKwh = 40.0,
        type = type,
        detectionPath = ChargeDetectionPath.LIVE_DISCONNECT,
    )

    @Test
    fun aChargeIsPricedByThePeriodInForceAtItsStartGrossedUpByItsLoss() {
        // Second period, DC: 40 kWh into the pack at 20 % loss bills 50 kWh at 0.50.
        val dc = Pricing.priceCharge(session(2_000L, ChargeType.DC), timeline)!!
        assertEquals(50.0, dc.billedKwh, 1e-9)
        assertEquals(25.0, dc.cost, 1e-9)

        // First period, AC at the default 10 % loss: 40 / 0.9 kWh at 0.20.
        val ac = Pricing.priceCharge(session(500L, ChargeType.AC), timeline)!!
        // 500 ms falls before the 1000 ms boundary, so the first period's AC price of 0.20
        // applies.
        assertEquals(0.20, ac.pricePerKwh, 1e-9)
        assertEquals(40.0 / 0.9 * 0.20, ac.cost, 1e-9)
    }
}
