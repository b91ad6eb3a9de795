package dev.landarex.core.cluster

/**
 * One panel register we touched, the value it held before we did, and the value we wrote, so
 * restoring puts this car back the way it came.
 */
data class PanelChange(
    val register: PanelRegister,
    val stockValue: Int,
    val writtenValue: Int,
)
