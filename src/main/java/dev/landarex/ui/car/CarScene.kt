package dev.landarex.ui.car

/** The values that drive the top-down car drawing. */
data class CarScene(
    val doors: List<Float> = List(4) { 0f },      // how far each door is ajar
    val windows: List<Float> = List(4) { 0f },    // how far each window is open
    val sunroof: Float = 0f,                      // sunroof opening
    val sunroofReported: Boolean = false,         // whether a sunroof value was reported
    val hood: Float = 0f,                         // bonnet ajar
    val trunk: Float = 0f,                        // tailgate/boot ajar
    val lowBeam: Float = 0f,
    val highBeam: Float = 0f,
    val daytime: Float = 0f,
    val side: Float = 0f,                        // parking/position lights
    val blink: Float = 1f,
    val leftBlink: Boolean = false,
    val rightBlink: Boolean = false,
    val locked: Boolean? = null,                 // whole-car lock state: null when unknown
    // Per-door flags.
    val flagged: List<Boolean> = List(4) { false },
    val live: Boolean = true,                    // false = a stale last-known snapshot
)
