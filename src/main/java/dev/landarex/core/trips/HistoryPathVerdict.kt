package dev.landarex.core.trips

/** Checks in priority order: any file found wins, then permission, then the listing result. */
object HistoryPathVerdict {

    fun of(observation: HistoryPathObservation): HistoryPathState = when {
        // A file found either way is FOUND, even without permission or with a denied listing.
        observation.databaseFilesSeen > 0 -> HistoryPathState.FOUND
        observation.directlyReadableNames.isNotEmpty() -> HistoryPathState.FOUND
        // Without permission the listing result says nothing about the directory.
        !observation.readPermissionHeld -> HistoryPathState.NOT_PERMITTED
        // Permission is held here, so a denied listing means the directory itself cannot be read.
        observation.listing == DirectoryListing.DENIED -> HistoryPathState.UNREADABLE
        observation.listing == DirectoryListing.MISSING -> HistoryPathState.NO_DIRECTORY
        else -> HistoryPathState.NO_DATABASE
    }
}
