package dev.landarex.ui.screens

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

class VehicleBlocksExternalSyntheticLambda15 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Holds no state. Wrongly typed arguments throw ClassCastException at the casts.
     */
    override fun invoke(scope: Any?, measurable: Any?, constraints: Any?): Any? {
        return measureVehicleBlock(scope as MeasureScope, measurable as Measurable, constraints as Constraints)
    }
}
