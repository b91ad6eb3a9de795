/*
 * Stores the arguments of either a control label body or a trips label body, and forwards them
 * with the Composer and change bits when Compose calls invoke. Both public constructors share one
 * slot layout. The strings, modifier, enabled, color, value and changed keep fixed places, while
 * fourth, fifth and sixth hold different types for each kind. invoke casts those three slots back
 * according to kind, so a constructor and its branch must agree on what each slot holds.
 */
package dev.landarex.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle

import dev.landarex.ui.screens.trips.`tripsLabel$lambda$37`

/**
 * Recomposition lambda for a control label or a trips label; [kind] selects which body runs.
 */
internal class ControlsLambda14 private constructor(
    private val kind: Int,
    private val first: String,
    private val second: String,
    private val modifier: Modifier,
    private val third: String,
    private val fourth: Any?,
    private val enabled: Boolean,
    private val fifth: Any?,
    private val sixth: Any?,
    private val color: Color,
    private val value: Int,
    private val changed: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * Kind 0 layout: fourth holds the icon, fifth the click callback, and sixth the padding
     * values.
     */
    constructor(
        s: String,
        s1: String,
        modifier: Modifier,
        s2: String,
        icon: ImageVector,
        enabled: Boolean,
        onClick: () -> Unit,
        values: PaddingValues,
        color: Color,
        value: Int,
        changed: Int,
    ) : this(0, s, s1, modifier, s2, icon, enabled, onClick, values, color, value, changed)

    /**
     * Kind 1 takes its parameters in a different order from the stored order. Style lands in
     * fourth, length in fifth and horizontal in sixth, and the trips branch reads them back from
     * those slots.
     */
    constructor(
        s: String,
        s1: String,
        modifier: Modifier,
        s2: String,
        style: TextStyle,
        color: Color,
        horizontal: Alignment.Horizontal,
        enabled: Boolean,
        length: Long?,
        value: Int,
        changed: Int,
    ) : this(1, s, s1, modifier, s2, style, enabled, length, horizontal, color, value, changed)

    override fun invoke(composer: Composer, changedBits: Int): Any? {
        return when (kind) {
            0 -> `controlsLabel$lambda$38`(
                first, second, modifier, third, fourth as ImageVector, enabled,
                fifth as Function0<Unit>, sixth as PaddingValues, color, value, changed,
                composer, changedBits,
            )
            else -> `tripsLabel$lambda$37`(
                first, second, modifier, third, fourth as TextStyle, color,
                sixth as Alignment.Horizontal, enabled, fifth as Long?, value, changed,
                composer, changedBits,
            )
        }
    }
}
