package dev.landarex.cluster

/**
 * Wait for the page's answer to opening its window: `null` once it is on the panel, else the
 * reason it is not.
 */
internal suspend fun DashboardHost.Session.awaitOpened(): String? = opened.await()
