/*
 * Holds the three counts from one backfill and turns them into a single piece of wording for
 * display.
 */
package dev.landarex.core.tariff

import dev.landarex.core.text.Countable
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/** What a backfill changed. */
data class RepricingReport(
    val chargesPriced: Int,
    val chargesSkippedManual: Int,
    val tripsPriced: Int,
) {
    /**
     * Builds one phrase per count, then folds them left with LIST_PAIR, nesting as
     * pair(pair(charges, by hand), trips); reduce cannot throw because the list always has three
     * entries.
     */
    fun said(): Say =
        listOf<Say>(
            say(Countable.REPRICED_CHARGES, chargesPriced, chargesPriced),
            say(Countable.REPRICED_BY_HAND, chargesSkippedManual, chargesSkippedManual),
            say(Countable.REPRICED_TRIPS, tripsPriced, tripsPriced),
        ).reduce { a, b -> say(Wording.LIST_PAIR, a, b) }
}
