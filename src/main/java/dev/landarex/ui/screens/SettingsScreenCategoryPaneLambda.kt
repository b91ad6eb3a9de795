/*
 * Builds the settings side pane by keeping only the categories whose shownWith check passes for
 * the features in LocalFeatures. It emits one CategoryRow per kept category in enum declaration
 * order and marks the row equal to the selected value.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import dev.landarex.ui.LocalFeatures

/** Lists the settings categories shown with the current features. */
internal class SettingsScreenCategoryPaneLambda(
    private val selected: SettingsCategory,
    private val onSelect: (SettingsCategory) -> Unit
) {
    @Composable
    public operator fun invoke(scrollPane: ColumnScope) {
        val selected = selected
        val onSelect = onSelect
        val shown = SettingsCategory.entries.filter { it.shownWith(LocalFeatures.current) }
        for (category in shown) {
            // Each row's click lambda is remembered by callback and category, so it stays the same
            // object across recompositions.
            CategoryRow(
                category,
                category == selected,
                remember(onSelect, category) { { selectCategory(onSelect, category) } })
        }
    }

    private fun selectCategory(onSelect: (SettingsCategory) -> Unit, category: SettingsCategory) {
        onSelect.invoke(category)
    }
}
