package dev.landarex.cluster

/**
 * Forwards to this session's run and returns its result.
 */
internal suspend fun DashboardHost.Session.runSession() = run()
