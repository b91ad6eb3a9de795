package dev.landarex.ui

/** Remove one tariff period and return the resulting report. */
internal class DeletePeriodAction(
    private val model: TripsViewModel,
    private val startMillis: Long,
) {
    /**
     * The period is identified only by its start time in milliseconds.
     */
    operator fun invoke() = model.trips.deleteTariffPeriod(startMillis)
}
