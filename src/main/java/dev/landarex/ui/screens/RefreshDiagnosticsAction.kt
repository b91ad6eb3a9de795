/*
 * Function object that forwards each invocation to MainViewModel.refreshDiagnostics.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

internal class RefreshDiagnosticsAction(
    private val model: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        model.refreshDiagnostics()
    }
}
