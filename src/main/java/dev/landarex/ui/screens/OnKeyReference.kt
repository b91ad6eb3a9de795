package dev.landarex.ui.screens

import dev.landarex.ui.ActivationViewModel

/**
 * Adapter that passes each key string unchanged to the held model's onKey.
 */
class OnKeyReference(private val model: ActivationViewModel) : (String) -> Unit {
    override fun invoke(key: String) {
        model.onKey(key)
    }
}
