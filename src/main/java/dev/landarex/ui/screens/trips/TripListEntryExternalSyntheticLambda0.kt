package dev.landarex.ui.screens.trips

/**
 * A callback bound to one entry. classId 0 runs the first body, and every other id runs the
 * second.
 */
class TripListEntryExternalSyntheticLambda0(
    val callbacks: TripsCallbacks,
    val entry: TimelineEntry,
    val classId: Int,
) : Function0<Any?> {

    // Runs the lambda body selected by classId for the captured entry.
    override fun invoke(): Any? {
        return when (classId) {
            0 -> TripListEntry.`$r8$lambda$qJTZFJh_RwI_xAnuX3at_z0cXew`(callbacks, entry)
            else -> TripListEntry.`$r8$lambda$6vnyzVbAdRuxNt2Q616EXE8MjoQ`(callbacks, entry)
        }
    }
}
