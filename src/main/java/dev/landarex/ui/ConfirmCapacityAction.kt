package dev.landarex.ui

/** Confirms the given pack capacity in the settings. */
internal class ConfirmCapacityAction(
    private val model: TripsViewModel,
    private val kwh: Double?,
) {
    operator fun invoke() {
        // kwh may be null; it is passed to settings unchanged.
        model.trips.settings.confirmPackCapacity(kwh)
    }
}
