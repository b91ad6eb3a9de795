/*
 * Defers one of two drawing routines to a DrawScope callback, storing their differing arguments in
 * two untyped slots.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.theme.CarColors

/**
 * This constructor is private so that only the two constructors below can set kind, which keeps
 * kind consistent with what first and second hold; the casts in invoke depend on that.
 */
class TripTemperatureScreenLambda17 private constructor(
    private val kind: Int,
    private val colors: CarColors,
    private val packedColor: Long,
    private val first: Any?,
    private val second: Any?,
) : Function1<DrawScope, Unit> {

    constructor(colors: CarColors, packedColor: Long, first: Double?, second: Double?) :
        this(0, colors, packedColor, first, second)

    /**
     * Sets kind 1 and stores the list and record in the slots; packedColor comes last here but
     * lands in the same field as in the other constructor.
     */
    constructor(colors: CarColors, list: List<*>, record: TripRecord, packedColor: Long) :
        this(1, colors, packedColor, list, record)

    override fun invoke(scope: DrawScope) {
        return when (kind) {
            0 -> drawRangeMarker(colors, packedColor, first as Double?, second as Double?, scope)
            else -> drawDayTimeline(
                colors, first as List<*>, second as TripRecord, packedColor, scope
            )
        }
    }
}
