/*
 * Renders one block per entry of a State-held list of capability rows, in list order; an empty
 * list emits nothing. Each block stacks a label-and-chip row over a muted detail line, with
 * spacing taken from the CarDimens passed in. Reading capabilities.value inside invoke makes the
 * blocks recompose when the list State changes.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import dev.landarex.core.present.CapabilityWords
import dev.landarex.ui.components.QualifierChip
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarDimens

/** Body of the capabilities section card: one label/state row plus detail line per capability. */
internal class CapabilityRowsContent(
    private val dimens: CarDimens,
    private val capabilities: State<List<CapabilityWords.Row>>,
) {
    @Composable
    operator fun invoke(
        sectionCard: ColumnScope,
    ) {
        for (capability in capabilities.value) {
            // tightGap only separates a row from its own detail line; spacing between blocks is
            // left to the layout that calls invoke.
            Column(
                verticalArrangement = Arrangement.spacedBy(dimens.tightGap),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(dimens.gap), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the label the width left over after the chip, which pushes
                    // the chip to the row's end.
                    Text(
                        said(capability.label),
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    QualifierChip(said(capability.state))
                }
                Text(
                    said(capability.detail),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
