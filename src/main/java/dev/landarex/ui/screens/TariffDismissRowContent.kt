/*
 * Renders a RowScope composable that shows a SecondaryButton with the dismiss string and the view
 * model's dismissTariffNotice.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.SecondaryButton

private class TariffDismissRowContent(private val trips: TripsViewModel) {
    @Composable
    fun RowScope.Content() {
        // The bound method reference keeps targeting this class's view model instance.
        SecondaryButton(stringResource(R.string.s_dismiss), trips::dismissTariffNotice)
    }
}
