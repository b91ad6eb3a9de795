package dev.landarex.core.ai

import dev.landarex.core.derived.Gated
import dev.landarex.core.voice.DerivedFigures
import kotlin.math.roundToInt

/**
 * The distance answer — "Сколько до Митино?". The straight-line distance
 * to the place, labelled as straight line since the road is longer, and
 * the range left with the battery when it is known.
 */
object DistanceTool {
    fun run(
        place: String,
        places: PlaceIndex,
        point: GeoPoint?,
        derived: DerivedFigures,
    ): ToolResult {
        // The place is matched before the position is checked, so an unknown place fails even when
        // the car's position is also missing.
        val match = places.match(place, point) ?: return ToolResult.failed(ToolFailure.UNKNOWN_PLACE)
        val car = point
            ?: return ToolResult.failed(
                ToolFailure.NO_POSITION, "положение машины неизвестно. " + rangeText(derived),
            )
        return ToolResult.ok(text(match, car, derived))
    }

    /** "Запас хода 412 км." or the honest gap. */
    fun rangeText(derived: DerivedFigures): String =
        when (val range = derived.range) {
            is Gated.Available -> "Запас хода " + range.value.km.roundToInt() + " км."
            else -> "Запас хода неизвестен."
        }

    fun text(match: PlaceMatch, car: GeoPoint, derived: DerivedFigures): String {
        val km = GeoPoint.distanceKm(car, match.place.point)
        val dative = PlaceText.genitive(match.place.name)
        // With no inflected form, the raw name and a colon head the sentence instead.
        val head = if (dative != null) "До $dative" else match.place.name + ":"
        return head + " по прямой " + PlaceText.km(km) + ", по дороге больше. " +
                rangeText(derived)
    }
}
