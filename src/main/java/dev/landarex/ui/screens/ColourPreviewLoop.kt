package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

import dev.landarex.core.cluster.DashPalette

import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.flow.buffer

/**
 * Forwards edits to the preview at a steady cap. The conflated buffer keeps only the newest
 * value while the collector waits — a burst skips ahead, not stacks into lag.
 */
public suspend fun collectPreviewPalette(working: State<DashPalette>,
    shown: MutableState<DashPalette?>) {
  // snapshotFlow emits only on change. Conflation drops stale values while the collector pauses,
  // so the preview shows the newest one.
  snapshotFlow { working.value }.buffer(CONFLATED).collect(ColourPreviewCollector<DashPalette>(shown))
}
