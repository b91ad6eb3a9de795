/*
 * Wires a labelled secondary button to TripsViewModel.dismissNotice through a DismissNoticeAction
 * held in composition.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.SecondaryButton

/** Action row of the data notice card: a single dismiss button. */
internal class DismissNoticeContent(
    private val trips: TripsViewModel,
) {
    @Composable
    operator fun invoke(
        sectionCard: RowScope,
    ) {
        val dismissLabel = stringResource(R.string.s_dismiss)
        // Keyed on trips, so one action object survives recompositions and is rebuilt only when a
        // different view model is passed in.
        val dismiss = remember(trips) { DismissNoticeAction(trips) }
        SecondaryButton(dismissLabel, onClick = dismiss)
    }
}
