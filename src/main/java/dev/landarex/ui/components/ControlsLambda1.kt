package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Recomposition lambda for the control buttons; [kind] selects which button body runs.
 */
internal class ControlsLambda1(
    private val label: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val icon: ImageVector,
    private val enabled: Boolean,
    private val size: ButtonSize,
    private val value: Int,
    private val changed: Int,
    private val kind: Int,
) : Function2<Composer, Int, Any?> {
    override fun invoke(composer: Composer, changedBits: Int): Any? {
        // Kinds 0 and 1 pick buttons A and B; every other value falls to C. Both the captured
        // changed and the composer's own bits pass through unaltered.
        return when (kind) {
            0 -> `controlButtonA$lambda$49`(label, onClick, modifier, icon, enabled, size, value, changed, composer, changedBits)
            1 -> `controlButtonB$lambda$59`(label, onClick, modifier, icon, enabled, size, value, changed, composer, changedBits)
            else -> `controlButtonC$lambda$67`(label, onClick, modifier, icon, enabled, size, value, changed, composer, changedBits)
        }
    }
}
