package dev.landarex.trips

import dev.landarex.core.trips.TripRecordingMode

/** Trip-recording status. */
data class TripsStatus(
    val mode: TripRecordingMode = TripRecordingMode.CAR_HISTORY,
    val lastSampleAtMillis: Long? = null,
    val lastSync: SyncReport? = null,
    val packCapacityNeedsAttention: Boolean = true,
    val gunUnsupported: Boolean = false,
    val tariffNeedsAttention: Boolean = true,
)
