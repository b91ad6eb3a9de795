/*
 * Wraps the view model's support action as a reusable no-argument callback.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.ActivationViewModel

class OpenSupportReference(private val model: ActivationViewModel) : () -> Unit {
    override fun invoke() {
        model.openSupport()
    }
}
