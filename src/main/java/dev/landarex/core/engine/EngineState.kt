package dev.landarex.core.engine

/** Snapshot of the engine: RPM, gear, load, mute and shift state. */
data class EngineState(
    val rpm: Double,
    val gear: Int,
    val load: Double,
    val mute: Boolean,
    val shifting: Boolean,
    /** The shift in progress — [Shift.NONE] at rest. */
    val shift: Shift = Shift.NONE,
    /** Accelerator travel. */
    val pedal: Double = 0.0,
)
