/*
 * Checks that the tariff page saves the currency and the flat AC and DC rates and that the saved
 * rates re-price stored charging sessions. It also checks that adding a dated price period
 * re-prices a charge that falls inside it, and that the fixed-price rule's note repeats the typed
 * price. Sessions are inserted straight into the trips feature's store and priced before the page
 * is composed. The page is then driven through its text-input nodes, picked by position, so the
 * order of fields on the page matters to every step. Each wait idles the main looper so work
 * posted by a save or an add can run.
 */
package dev.landarex.ui.screens

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.Units
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.Sayer
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId

/** Currency and flat rates are saved from the page and re-price the stored charges, and a new price period re-prices a charge. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class TariffScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The trips feature from the app graph, shared with the view model the page uses; its store,
     * pricing and settings are what the assertions read back.
     */
    private val feature = AppGraph.app.tripsRef.get()

    /**
     * Waits up to 5 s. It idles the main looper before each check so work posted to the main
     * thread has run, and it fails with a timeout if the condition never holds.
     */
    private fun settle(condition: () -> Boolean) = rule.waitUntil(5_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * The index-th node that accepts text, in semantics-tree order: 0 to 2 are currency, AC rate
     * and DC rate, and the dated-period fields follow from 3.
     */
    private fun field(index: Int) = rule.onAllNodes(hasSetTextAction())[index]

    @Test
    fun ratesAreSavedAndANewPeriodRepricesTheCharge() {
        val zone = ZoneId.systemDefault()
        // The start of the charge's day in the system zone plus one hour, so the session sits
        // inside that day whatever the zone; it lasts one hour.
        val chargedAt = LocalDate.of(2026, 1, 10).atStartOfDay(zone).toInstant().toEpochMilli() + 3_600_000
        val id = feature.store.insertSession(
            ChargingSession(startMillis = chargedAt, endMillis = chargedAt + 3_600_000, energyKwh = 10.0, type = ChargeType.AC, detectionPath = ChargeDetectionPath.MANUAL),
        )
        // The DC charge starts two hours after the AC one and runs 1,800,000 ms, that is 30
        // minutes, with 20 kWh.
        val dcId = feature.store.insertSession(
            ChargingSession(startMillis = chargedAt + 7_200_000, endMillis = chargedAt + 9_000_000, energyKwh = 20.0, type = ChargeType.DC, detectionPath = ChargeDetectionPath.MANUAL),
        )
        // Both priced at the default rates, which seeds the start-0 period.
        assertTrue(feature.pricing.priceSession(id) && feature.pricing.priceSession(dcId))
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { TariffScreen(trips, Navigator()) } }

        // Currency and both flat rates, saved by the one button, re-price both charges.
        field(0).performScrollTo().performTextReplacement("EUR")
        // The AC rate is typed with a comma and the DC rate with a dot; the assertions below
        // expect 0.3 and 0.5, so both separators must parse.
        field(1).performScrollTo().performTextReplacement("0,30")
        field(2).performScrollTo().performTextReplacement("0.50")
        rule.onAllNodesWithText(context.getString(R.string.s_save))[0].performScrollTo().performClick()
        // Currency and DC rate are polled together; the AC rate is then compared with a 1e-9
        // tolerance.
        settle { feature.settings.currency == "EUR" && feature.settings.flatDcPricePerKwh == 0.5 }
        assertEquals(0.3, feature.settings.flatAcPricePerKwh!!, 1e-9)
        // Exact equality on the stored per-kWh cost: AC at 0.3 and DC at 0.5, each taken from its
        // own flat rate.
        settle { feature.store.session(id)?.costPricePerKwh == 0.3 && feature.store.session(dcId)?.costPricePerKwh == 0.5 }

        // A period from 1 January at 0.40 at home: the January charge is priced at 0.40.
        field(3).performScrollTo().performTextReplacement("2026-01-01")
        // Fields 4 and 5 hold the period's AC and DC prices; only the AC session is checked
        // afterwards.
        field(4).performScrollTo().performTextReplacement("0.40")
        field(5).performScrollTo().performTextReplacement("0.60")
        rule.onNodeWithText(context.getString(R.string.s_tariff_add_period)).performScrollTo().performClick()
        // The AC charge starts one hour into a day on or after the period's start, so it takes the
        // period's 0.40 instead of the flat 0.30.
        settle { feature.store.session(id)?.costPricePerKwh == 0.4 }
        // The view model's tariff state must also list the new period.
        settle { trips.tariffs.value.periods.any { it.acPricePerKwh == 0.4 } }
    }

    @Test
    fun theFixedPriceNoteSaysTheTypedPrice() {
        // A fresh page with no sessions inserted; only the rule note is checked.
        val trips = AppGraph.viewModels()[TripsViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { TariffScreen(trips, Navigator()) } }

        // Picking the fixed price for a new period shows its rate field after the five period
        // fields; the note under the rule then says the typed price.
        rule.onNodeWithText(context.getString(R.string.s_tariff_rule_fixed)).performScrollTo().performClick()
        // Three flat fields plus the five period fields give index 8 for the fixed rate's field.
        field(8).performScrollTo().performTextReplacement("0.25")
        val sayer = Sayer(context)
        settle {
            // The expected price is built the same way the page formats it, in the view model's
            // current currency; the non-null assertion fails if no price text results.
            val price = sayer.of(Units.pricePerKwh(0.25, trips.tariffs.value.currency)!!)
            // Fetches nodes rather than asserting, so a missing note makes the check retry inside
            // the wait instead of failing at once.
            rule.onAllNodesWithText(context.getString(R.string.s_tariff_rule_fixed_note, price)).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
