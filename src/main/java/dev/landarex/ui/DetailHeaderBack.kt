/*
 * Adapts a Navigator into a () -> Unit that calls back() when invoked.
 */
package dev.landarex.ui

private class DetailHeaderBack(private val navigator: Navigator) : () -> Unit {
    override fun invoke() = navigator.back()
}
