package dev.landarex.core.trips

/** Transitions of [HistoryLiveness] in response to observations. */
object HistoryLivenessRules {

    /** Shorter sessions do not count as a drive. */
    const val MIN_SESSION_KM: Double = 1.0

    /** Two qualifying sessions seen close together are one driving block, not two observations. */
    const val MIN_SESSION_SPACING_MILLIS: Long = 30L * 60L * 1000L

    /** Qualifying sessions with the file present before it is declared dead. */
    const val SESSIONS_FOR_DEATH: Int = 3

    /** The lower bar used when the last scan is stale. */
    const val SESSIONS_FOR_DEATH_WHEN_STALE: Int = 2

    /** Time since the last scan beyond which it counts as stale. */
    const val STALE_FILE_MILLIS: Long = 30L * 24L * 60L * 60L * 1000L

    /**
     * Returns the state unchanged unless the session qualifies. A qualifying session is counted
     * and may set declaredDead.
     */
    fun onDrivingSession(
        state: HistoryLiveness,
        distanceKm: Double?,
        endMillis: Long,
        millisSinceLastScan: Long?,
    ): HistoryLiveness {
        // Unreadable means nothing can be observed, so nothing is counted.
        if (state.pathUnreadable) return state
        // Only a file known to be present can be counted against.
        if (state.filePresent != true) return state
        // Already declared dead: nothing more to count.
        if (state.declaredDead) return state
        // An unknown distance is treated like a short one.
        if (distanceKm == null || distanceKm < MIN_SESSION_KM) return state

        // Spacing is measured from the last counted end, not the last seen one. A session ending
        // 20 min after it is ignored; one ending 31 min after counts.
        val lastCounted = state.lastCountedSessionEndMillis
        // Too close to the previous counted one to be a separate block of driving.
        if (lastCounted != null && endMillis - lastCounted < MIN_SESSION_SPACING_MILLIS) return state

        val counted = state.countedSessions + 1
        // The bar is chosen when each session is counted. With the last scan 31 days old, the
        // second counted session declares the file dead; otherwise the third does.
        val threshold = if (millisSinceLastScan != null && millisSinceLastScan > STALE_FILE_MILLIS) {
            SESSIONS_FOR_DEATH_WHEN_STALE
        } else {
            SESSIONS_FOR_DEATH
        }
        return state.copy(
            countedSessions = counted,
            lastCountedSessionEndMillis = endMillis,
            declaredDead = counted >= threshold,
        )
    }

    /**
     * The fresh state drops the counts, the death flag and the unreadable flag.
     */
    fun onFileSeen(state: HistoryLiveness, fingerprint: String): HistoryLiveness = when {
        // A new file instance, or one seen again after not being present: start over.
        state.fingerprint != fingerprint || state.filePresent != true -> HistoryLiveness(
            fingerprint = fingerprint,
            filePresent = true,
        )
        // Same file still present; this also clears the unreadable flag.
        else -> state.copy(filePresent = true, pathUnreadable = false)
    }

    /**
     * Counts are kept here, but the next onFileSeen starts over because filePresent is false.
     */
    fun onFileAbsent(state: HistoryLiveness): HistoryLiveness =
        state.copy(fingerprint = null, filePresent = false, declaredDead = false, pathUnreadable = false)

    /**
     * Counting stays frozen until onFileSeen or onFileAbsent clears this flag.
     */
    fun onPathUnreadable(state: HistoryLiveness): HistoryLiveness =
        state.copy(pathUnreadable = true)
}
