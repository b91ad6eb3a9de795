/*
 * When invoked, this callback answers no on the model.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.DriverMemoryViewModel

private class ProfileSetupNoAction(private val model: DriverMemoryViewModel) : () -> Unit {
  override fun invoke() = model.no()
}
