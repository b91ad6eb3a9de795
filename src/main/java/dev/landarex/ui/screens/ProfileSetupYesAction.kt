/*
 * When invoked, this callback answers yes on the model.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.DriverMemoryViewModel

private class ProfileSetupYesAction(private val model: DriverMemoryViewModel) : () -> Unit {
  override fun invoke() = model.yes()
}
