package dev.landarex.core.trips

/** Raw observation of the history path, before [HistoryPathVerdict] judges it. */
data class HistoryPathObservation(
    /** Whether read permission for the history path is held. */
    val readPermissionHeld: Boolean,

    /** How the listing attempt went. */
    val listing: DirectoryListing,

    /** Database files found by listing the directory. */
    val databaseFilesSeen: Int,

    /**
     * Files confirmed by opening them directly, for directories whose listing
     * fails.
     */
    val directlyReadableNames: List<String> = emptyList(),
)
