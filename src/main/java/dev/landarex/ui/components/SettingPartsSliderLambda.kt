/*
 * Stores every argument of the slider row, including value, range and change callback. It replays
 * them through restartSliderRow when Compose re-invokes it with a composer and mask.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/** Recomposition entry that re-invokes the slider row with its captured arguments. */
class SettingPartsSliderLambda(private val title: String, private val value: Float, private val onValueChange: (Float) -> Unit, private val label: String, private val range: ClosedFloatingPointRange<Float>, private val modifier: Modifier, private val description: String, private val icon: ImageVector, private val enabled: Boolean, private val onClick: () -> Unit, private val changed: Int, private val defaults: Int) : (Any?, Any?) -> Any? {
    /**
     * The stored changed and defaults masks pass through unchanged. Only the composer and the int
     * supplied at call time differ between runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        SettingPartsKt.restartSliderRow(title, value, onValueChange, label, range, modifier, description, icon, enabled, onClick, changed, defaults, p1 as Composer, p2 as Int)
}
