/*
 * Holds the arguments of a control chip body or a setting row body and replays them through invoke
 * with the Composer and change bits. callback and size are shared, loosely typed slots. Kind 0
 * fills them with a click callback and a ButtonSize, and kind 1 fills them with a Boolean change
 * callback and a String. invoke casts both back by kind, so each constructor must fill them with
 * the types its branch expects.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import kotlin.Function

/**
 * Recomposition lambda for a control chip or a setting row; [kind] selects which body runs.
 */
internal class ControlsLambda15 private constructor(
    private val kind: Int,
    private val label: String,
    private val callback: Function<*>,
    private val modifier: Modifier,
    private val icon: ImageVector,
    private val enabled: Boolean,
    private val size: Any?,
    private val flag: Boolean,
    private val value: Int,
    private val changed: Int,
) : Function2<Composer, Int, Any?> {

    constructor(
        label: String,
        onClick: () -> Unit,
        modifier: Modifier,
        icon: ImageVector,
        enabled: Boolean,
        size: ButtonSize,
        flag: Boolean,
        value: Int,
        changed: Int,
    ) : this(0, label, onClick, modifier, icon, enabled, size, flag, value, changed)

    /**
     * Kind 1 reuses the size slot for text. enabled comes second in this parameter list but still
     * goes into the same stored slot as in kind 0.
     */
    constructor(
        label: String,
        enabled: Boolean,
        onChange: (Boolean) -> Unit,
        modifier: Modifier,
        text: String,
        icon: ImageVector,
        flag: Boolean,
        value: Int,
        changed: Int,
    ) : this(1, label, onChange, modifier, icon, enabled, text, flag, value, changed)

    override fun invoke(composer: Composer, changedBits: Int): Any? {
        return when (kind) {
            0 -> `controlsChip$lambda$21`(
                label, callback as () -> Unit, modifier, icon, enabled,
                size as ButtonSize, flag, value, changed, composer, changedBits,
            )
            else -> `settingPartsRow$lambda$18`(
                label, enabled, callback as (Boolean) -> Unit, modifier,
                size as String, icon, flag, value, changed, composer, changedBits,
            )
        }
    }
}
