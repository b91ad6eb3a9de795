/*
 * Passes a flag and two untyped captured values into one of three single-argument callbacks:
 * option selection, glow drawing for a floating panel, or semantics for a cluster template.
 */
package dev.landarex.ui.components

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteTransition.TransitionAnimationState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

import dev.landarex.ui.screens.ClusterTemplatePickerKt

/** Single-argument callback holding a flag and two captured values; [classId] selects the target. */
class SettingPartsDrawLambda(private val classId: Int, private val first: Any?, private val second: Any?, private val flag: Boolean) : (Any?) -> Any? {
    /**
     * Values are cast only at call time, so a mismatch between classId and what was captured
     * surfaces as a ClassCastException when the callback runs. Every classId other than 0 and 1
     * reaches templateSemantics.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> SettingPartsKt.onOptionSelected(flag, first, second as (Any?) -> Unit, p1)
            1 -> FloatingPanelKt.drawPanelGlow(flag, first as TransitionAnimationState<Float, AnimationVector1D>, second as State<Float>, p1 as CacheDrawScope)
            else -> ClusterTemplatePickerKt.templateSemantics(flag, first as String, second as String, p1 as SemanticsPropertyReceiver)
        }
}
