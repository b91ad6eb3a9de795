/*
 * Holds a navigator and, when invoked as a plain function, calls its back().
 */
package dev.landarex.ui

private class DetailScaffoldBack(private val navigator: Navigator) : () -> Unit {
    override fun invoke() = navigator.back()
}
