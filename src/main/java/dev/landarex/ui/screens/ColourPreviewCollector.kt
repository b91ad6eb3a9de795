/*
 * Writes each collected palette into the shown state, then waits 100 ms before accepting the next
 * one.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState

import dev.landarex.core.cluster.DashPalette

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

public class ColourPreviewCollector<T>(
  private val shown: MutableState<DashPalette?>,
) : FlowCollector<DashPalette> {
  public override suspend fun emit(p1: DashPalette) {
    shown.value = p1
    // Suspending emit holds back the upstream flow, which limits updates to about ten per second.
    delay(100)
  }
}
