package dev.landarex.ui

import dev.landarex.core.charging.ChargingSession

/** Curve points for a session shown in detail. */
internal suspend fun TripsViewModel.selectSessionCurve(session: ChargingSession) =
    trips.curvePoints(session.id)
