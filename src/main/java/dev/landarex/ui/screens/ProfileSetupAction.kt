/*
 * Turns a model answer into a no-argument callback.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.DriverMemoryViewModel

private class ProfileSetupAction(private val model: DriverMemoryViewModel, private val kind: Int) : () -> Unit {
  override fun invoke() = when (kind) {
    // Only kind 0 answers yes, and every other kind skips.
    0 -> model.yes()
    else -> model.skip()
  }
}
