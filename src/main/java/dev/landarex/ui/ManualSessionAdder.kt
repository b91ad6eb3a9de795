package dev.landarex.ui

import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargingSession

/** Hand-log a charge session and re-read it: null when no session with the new id is found. */
internal class ManualSessionAdder(
    private val model: TripsViewModel,
    private val nowMillis: Long,
) {
    operator fun invoke(): ChargingSession? {
        // Zero-length session: start and end are both nowMillis.
        val id =
            model.trips.addSessionByHand(
                ChargingSession(startedAt = nowMillis, endedAt = nowMillis, path = ChargeDetectionPath.MANUAL),
            )
        // Null when no stored session carries the returned id.
        return model.trips.sessions().firstOrNull { it.id == id }
    }
}
