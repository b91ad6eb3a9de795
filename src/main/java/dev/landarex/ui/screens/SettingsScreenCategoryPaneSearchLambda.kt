/*
 * Lists search matches as SearchHit rows in the order of the matches list, so an empty list emits
 * nothing. Each row's click lambda is remembered by hit and both callbacks.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Holds the current matches and the two callbacks that a tapped hit routes to.
 */
internal class SettingsScreenCategoryPaneSearchLambda(
    private val matches: List<SettingEntry>,
    private val onOpenDisplay: () -> Unit,
    private val onSelect: (SettingsCategory) -> Unit
) {
    @Composable
    public operator fun invoke(scrollPane: ColumnScope) {
        val matches = matches
        val onOpenDisplay = onOpenDisplay
        val onSelect = onSelect
        for (hit in matches) {
            SearchHit(
                hit,
                remember(hit, onOpenDisplay, onSelect) {
                    { openHit(hit, onOpenDisplay, onSelect) }
                })
        }
    }

    /** Display hits open their own screen; other hits select their category. */
    private fun openHit(
        hit: SettingEntry,
        onOpenDisplay: () -> Unit,
        onSelect: (SettingsCategory) -> Unit
    ) {
        // Display entries go only to onOpenDisplay, so onSelect is not called for them. For
        // example, a hit in SettingsCategory.DISPLAY calls onOpenDisplay, while a hit in any other
        // category calls onSelect with that category.
        if (hit.category == SettingsCategory.DISPLAY) {
            onOpenDisplay.invoke()
        } else {
            onSelect.invoke(hit.category)
        }
    }
}
