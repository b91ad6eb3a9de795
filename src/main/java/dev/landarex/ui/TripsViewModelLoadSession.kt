package dev.landarex.ui

/** One charge session looked up by id; the session is null when no session has that id. */
suspend fun TripsViewModel.loadSession(id: Long): TripsViewModel.SessionDetailUi =
    TripsViewModel.SessionDetailUi(
        session = trips.sessions().firstOrNull { it.id == id },
        loaded = true,
    )
