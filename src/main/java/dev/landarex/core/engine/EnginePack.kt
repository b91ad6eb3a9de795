package dev.landarex.core.engine

/**
 * A loaded engine pack: two sample layers. `on` is the pedal-down sweep; `off` is the
 * pedal-up layer.
 */
class EnginePack(
    val id: String,
    val name: String,
    val sampleRate: Int,
    val idleRpm: Double,
    val redlineRpm: Double,
    /** Pedal-down sweep. */
    val on: SweepLayer,
    /** Pedal-up layer. */
    val off: SweepLayer,
    /** Top speed of each gear in km/h, from the pack. */
    val gearTopSpeedsKmh: DoubleArray = VirtualEngine.DEFAULT_TOP_SPEEDS_KMH,
)
