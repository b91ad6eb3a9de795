/*
 * Captures the fifteen arguments of the control row body, so Compose can call it again with a new
 * Composer and change bits. It has a single body, so there is no kind selector.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Recomposition lambda for a control row.
 */
internal class ControlsLambda8(
    private val first: String,
    private val second: String,
    private val icon: ImageVector,
    private val enabled: Boolean,
    private val onChange: (Boolean) -> Unit,
    private val modifier: Modifier,
    private val flag: Boolean,
    private val color: Color,
    private val nullable: Boolean?,
    private val onSelect: (String) -> Unit,
    private val enabled2: Boolean,
    private val content: Function3<*, Composer, Int, Unit>,
    private val value: Int,
    private val extra: Int,
    private val changed: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changedBits: Int): Any? {
        // Passes every stored field in declaration order, with composer and changedBits last.
        // Reordering the fields here would hand values to the wrong parameters.
        return `controlsRow$lambda$9`(
            first, second, icon, enabled, onChange, modifier, flag, color, nullable,
            onSelect, enabled2, content, value, extra, changed, composer, changedBits,
        )
    }
}
