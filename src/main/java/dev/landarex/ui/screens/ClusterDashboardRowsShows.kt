package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cluster.ClusterShows

/** Label for what the cluster shows: the app or the dashboard. */
internal val ClusterDashboardRowsShows: @Composable (ClusterShows) -> String = { shows ->
  stringResource(if (shows == ClusterShows.APP) R.string.s_dash_shows_app else R.string.s_dash_shows_dashboard)
}
