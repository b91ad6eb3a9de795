package dev.landarex.core.trips

/**
 * Outcome of reconciling a still-open trip at the start of a route — pure, so
 * tested without Android.
 */
sealed interface Reconciliation {
    /** Nothing open — nothing to reconcile. */
    data object NothingOpen : Reconciliation

    /** Previous trip discarded, with the reason. */
    data class Discarded(val reason: String) : Reconciliation

    /** Previous trip closed as history. */
    data class Closed(val trip: TripRecord) : Reconciliation

    /** Previous trip carried on as the open trip. */
    data class Resume(val resumed: OpenTrip) : Reconciliation
}
