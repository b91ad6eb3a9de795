/*
 * Wraps the view model's VIN-typing action as a reusable no-argument callback.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.ActivationViewModel

class TypeVinReference(private val model: ActivationViewModel) : () -> Unit {
    override fun invoke() {
        model.typeVin()
    }
}
