/*
 * Shows a health verdict as a pill: the verdict's label is passed through said and drawn by
 * ValuePill in the given colour.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import dev.landarex.core.present.HealthVerdict
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said

internal class CellsCardPill(
    private val `$verdict`: HealthVerdict,
    private val `$color`: Long,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ValuePill(said(this.`$verdict`.label), colour = this.`$color`)
    }
}
