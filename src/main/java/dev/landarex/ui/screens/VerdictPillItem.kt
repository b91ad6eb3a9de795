/*
 * Renders a health verdict as a value pill, with the given colour as its accent.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import dev.landarex.core.present.HealthVerdict
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said

internal class VerdictPillItem(private val verdict: HealthVerdict, private val verdictColour: Color) {
    @Composable
    operator fun invoke() {
        // The pill's text is the verdict label passed through said, not the raw label.
        ValuePill(
            text = said(verdict.label),
            accent = verdictColour,
        )
    }
}
