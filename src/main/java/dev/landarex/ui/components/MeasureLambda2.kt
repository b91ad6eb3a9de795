/*
 * Stateless adapter that forwards the measure scope, measurable and constraints unchanged to the
 * controls measure body and returns its result.
 */
package dev.landarex.ui.components

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

/**
 * Layout measure lambda used by the controls.
 */
internal class MeasureLambda2 : Function3<MeasureScope, Measurable, Constraints, Any?> {
    override fun invoke(p1: MeasureScope, p2: Measurable, p3: Constraints): Any? {
        return `controlsMeasure$lambda$12`(p1, p2, p3)
    }
}
