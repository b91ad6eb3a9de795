package dev.landarex.core.poll

/**
 * The signals the cadence reads to decide a tick's interval.
 *
 * [gunState] >= 2 counts as charging; [gear] 4 is Drive; [powerState] is the
 * READY/ignition state.
 */
data class CadenceInputs(
    val gunState: Int?,
    val powerState: Int?,
    val speedKmh: Double?,
    val gear: Int?,
)
