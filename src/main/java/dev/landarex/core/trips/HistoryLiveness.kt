package dev.landarex.core.trips

/**
 * Liveness of the car's trip-history file, tracked across driving sessions.
 */
data class HistoryLiveness(
    /** Identifies the history file instance. Null means never seen. */
    val fingerprint: String? = null,

    /** Qualifying driving sessions counted against this file. */
    val countedSessions: Int = 0,

    val lastCountedSessionEndMillis: Long? = null,

    /**
     * What the last observation found. Null means nobody has looked yet.
     */
    val filePresent: Boolean? = null,

    /** Sticky once set; only a fresh file instance or the file's absence clears it. */
    val declaredDead: Boolean = false,

    /**
     * The history directory exists but cannot be listed. Presence is unknowable,
     * so no driving session is counted while this is set.
     */
    val pathUnreadable: Boolean = false,
) {
    /** The recording mode to use. An unknown file state keeps car history. */
    fun mode(): TripRecordingMode = when {
        // Unreadable path: record trips ourselves.
        pathUnreadable -> TripRecordingMode.OWN_RECORDING
        // An absent file leaves no car history to import. This wins even when the file was never
        // declared dead.
        filePresent == false -> TripRecordingMode.OWN_RECORDING
        // The file is present but has been judged dead after enough counted sessions.
        declaredDead -> TripRecordingMode.OWN_RECORDING
        else -> TripRecordingMode.CAR_HISTORY
    }
}
