package dev.landarex.core.cars

/**
 * Graphical proportions for one model, as fractions of the drawing canvas.
 */
data class CarProportions(
    val bodyWidth: Double,
    val frontAxle: Double,   // position of the front wheel centre
    val rearAxle: Double,    // position of the rear wheel centre
    val cabinStart: Double,  // where the cabin begins
    val cabinEnd: Double,    // where the cabin ends
    val roofWidth: Double,
    val noseTaper: Double,
    val tailTaper: Double,
    val wheelLength: Double,
    val wheelWidth: Double,
    val corner: Double,      // body corner radius
) {
    /**
     * NEUTRAL is symmetric about the canvas centre: axles at 0.20 and 0.80 give a wheelbase of
     * 0.60, and the cabin from 0.26 to 0.74 sits 0.06 inside each axle.
     */
    companion object {
        /** Generic fallback proportions. */
        val NEUTRAL = CarProportions(
            bodyWidth = 0.40,
            frontAxle = 0.20,
            rearAxle = 0.80,
            cabinStart = 0.26,
            cabinEnd = 0.74,
            roofWidth = 0.66,
            noseTaper = 0.86,
            tailTaper = 0.90,
            wheelLength = 0.14,
            wheelWidth = 0.05,
            corner = 0.30,
        )
    }
}
