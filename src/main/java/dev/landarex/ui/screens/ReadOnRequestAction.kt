package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

/**
 * Each invocation starts a fresh readOnRequest on the captured view model.
 */
internal class ReadOnRequestAction(private val `$viewModel`: MainViewModel) : () -> Unit {
    override fun invoke() {
        `$viewModel`.readOnRequest()
    }
}
