package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import dev.landarex.R

// Label for the cluster display mode: extended or factory.
internal val clusterModeLabel: @Composable (Boolean) -> String = { extended ->
    stringResource(if (extended) R.string.s_display_mode_extended else R.string.s_display_mode_factory)
}
