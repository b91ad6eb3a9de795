/*
 * This second callback also just calls skip on the model.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.DriverMemoryViewModel

private class ProfileSetupSkipAltAction(private val model: DriverMemoryViewModel) : () -> Unit {
  override fun invoke() = model.skip()
}
