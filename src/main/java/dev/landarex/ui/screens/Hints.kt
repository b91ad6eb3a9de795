/*
 * Carries a nullable open value and a toggle callback that takes a nullable string.
 */
package dev.landarex.ui.screens

class Hints(
    val open: String?,
    val onToggle: (String?) -> Unit,
)
