/*
 * Function object that forwards each invocation to MainViewModel.retryHelper.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.MainViewModel

internal class RetryHelperAction(
    private val model: MainViewModel,
) : () -> Unit {
    override fun invoke() {
        model.retryHelper()
    }
}
