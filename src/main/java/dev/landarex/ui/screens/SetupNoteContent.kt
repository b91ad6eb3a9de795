/*
 * Renders the setup card body from a State holding SetupState: a detail line always, a reason line
 * only while needsRun is true, then a fixed note string last. Each read of setup.value inside
 * invoke ties recomposition to that State, so the card redraws when it changes.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.SetupCard
import dev.landarex.ui.text.said

/** Body of the setup section card: status detail, the reason to run setup if needed, and the setup note. */
@Composable
internal fun ColumnScope.SetupNoteContent(
    setup: State<SetupCard>,
) {
    val detail = said(setup.value.detail)
    Text(detail, style = MaterialTheme.typography.bodyLarge)
    // When needsRun is false the reason is neither read nor shown, so only the detail and the
    // note appear.
    if (setup.value.needsRun) {
        val reason = said(setup.value.reasonToRun)
        Text(
            reason,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    val note = stringResource(R.string.s_setup_note)
    Text(
        note,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
