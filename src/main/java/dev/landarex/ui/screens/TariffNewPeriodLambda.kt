package dev.landarex.ui.screens

import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.ui.TripsViewModel

/** Shared period action; [classId] 0 is the new-period one, any other the tariff screen one. */
internal class TariffNewPeriodLambda(
    private val model: TripsViewModel,
    private val period: TariffPeriod,
    private val classId: Int,
) : Function0<Unit> {
    override operator fun invoke() {
        // Only 0 selects the new-period action; every other value, negatives included, goes to the
        // tariff screen action.
        when (classId) {
            0 -> newPeriodAction(model, period)
            else -> tariffScreenPeriodAction(model, period)
        }
    }
}
