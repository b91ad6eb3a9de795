/*
 * Renders the Open button inside a settings section card, and pressing it asks the navigator to
 * show the Display destination. The click handler is remembered per navigator, so recomposition
 * reuses it unless the navigator changes.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.Destination
import dev.landarex.ui.Navigator
import dev.landarex.ui.components.PrimaryButton

/** Section content with a button that opens the display screen. */
internal class SettingsScreenCategoryContentLambda(
    private val navigator: Navigator
) {
    @Composable
    public operator fun invoke(sectionCard: ColumnScope) {
        val navigator = navigator
        // The sectionCard scope goes unused, and the button lands in whatever column the caller
        // provides.
        PrimaryButton(stringResource(R.string.s_open), remember(navigator) { { selectDisplay(navigator) } })
    }

    private fun selectDisplay(navigator: Navigator) {
        navigator.select(Destination.Display)
    }
}
