/*
 * Passes a captured float, the measure scope, the child measurable and the constraints to a layout
 * function: inset measuring for classId 0, the onboarding layout for any other id.
 */
package dev.landarex.ui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

import dev.landarex.ui.screens.OnboardingPartsKt

/** Layout modifier block parameterised by a single float value. */
class SettingPartsFloatMeasureLambda(private val value: Float, private val classId: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? =
        when (classId) {
            0 -> SettingPartsKt.measureWithInset(value, p1 as MeasureScope, p2 as Measurable, p3 as Constraints)
            else -> OnboardingPartsKt.measureOnboardingLayout(value, p1 as MeasureScope, p2 as Measurable, p3 as Constraints)
        }
}
