/*
 * When invoked, this callback calls skip on the model.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.DriverMemoryViewModel

private class ProfileSetupSkipAction(private val model: DriverMemoryViewModel) : () -> Unit {
  override fun invoke() = model.skip()
}
