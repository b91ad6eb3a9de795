/*
 * Measure block of the action row for subcomposition. It forwards the captured icon, style, button
 * text, click handler, enabled flag, title and subtitle, with the measure scope and constraints,
 * to measureActionRow and returns its result.
 */
package dev.landarex.ui.components

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints

/** Subcompose measure block of the setting action row. */
class SettingPartsMeasureLambda(private val icon: ImageVector, private val style: ActionStyle, private val text: String, private val onClick: () -> Unit, private val enabled: Boolean, private val title: String, private val subtitle: String) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        SettingPartsKt.measureActionRow(icon, style, text, onClick, enabled, title, subtitle, p1 as SubcomposeMeasureScope, p2 as Constraints)
}
