package dev.landarex.ui.car

import dev.landarex.core.cars.CarEntry
import dev.landarex.core.cars.CarProportions

/**
 * The plan-view shape of the car drawn from above, built from a model's [proportions]: the
 * margins above and below the body ([topFrac], [bottomFrac], fractions of the box height, which
 * leave room for the lamp beams and the tail), the body's width over its length, the axle
 * positions (fractions of the body length from the nose) and how far the wheels stand out of
 * the body side (a fraction of the body width).
 */
data class TopDownShape(
    val proportions: CarProportions,
    val topFrac: Float = TOP_MARGIN,
    val bottomFrac: Float = BOTTOM_MARGIN,
    val bodyWidthOverLength: Float = proportions.bodyWidth.toFloat(),
    val frontAxle: Float = proportions.frontAxle.toFloat(),
    val rearAxle: Float = proportions.rearAxle.toFloat(),
    val wheelOut: Float = WHEEL_OUT,
) {
    companion object {
        /** Room above the nose for the headlamp beams. */
        private const val TOP_MARGIN = 0.08f

        /** Room below the tail. */
        private const val BOTTOM_MARGIN = 0.03f

        /** Share of the body width the tyres stand out of each side. */
        private const val WHEEL_OUT = 0.04f

        /** The shape of a car of unknown model. */
        val generic: TopDownShape = TopDownShape(CarProportions.NEUTRAL)

        /** The shape of [car]; [generic] while no car is chosen. */
        fun of(car: CarEntry?): TopDownShape =
            if (car == null) generic else TopDownShape(car.proportions)
    }
}
