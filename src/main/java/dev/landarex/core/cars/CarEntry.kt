package dev.landarex.core.cars

/**
 * One catalogued BYD model.
 *
 * When no specific shape is known for the model, [shape] stays [CarShape.NEUTRAL]
 * and [proportions] stays [CarProportions.NEUTRAL]; the model is then drawn as a
 * generic car (see [drawnAsGeneric]).
 *
 * [packSizesKwh] holds every known battery pack size for this model. The
 * convenience accessor [singlePackSizeKwh] is non-null only when exactly one pack
 * size is known.
 */
data class CarEntry(
    val id: String,
    val name: String,
    val tokens: Set<String> = emptySet(),
    val shape: CarShape = CarShape.NEUTRAL,
    val proportions: CarProportions = CarProportions.NEUTRAL,
    val minSdk: Int = 0,
    val packSizesKwh: List<Double> = emptyList(),
    val dimensions: CarDimensionsMm? = null,
) {
    /** True when no specific shape is known, so a generic car is drawn. */
    val drawnAsGeneric: Boolean get() = shape == CarShape.NEUTRAL

    /** The one known pack size, or null when there are several or none. */
    val singlePackSizeKwh: Double?
        get() = packSizesKwh.singleOrNull()
}
