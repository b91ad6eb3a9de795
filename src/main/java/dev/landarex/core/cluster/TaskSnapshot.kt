package dev.landarex.core.cluster

/** Current driver-visible stack state of a task. */
data class TaskSnapshot(
    val taskId: Int,
    val packageName: String,
    val displayId: Int,
    val windowingMode: Int,
    val bounds: PanelRect?,
    val activityType: Int = 0,
) {
    // 5 is the platform's freeform windowing mode.
    val isFreeform: Boolean get() = windowingMode == 5
    /**
     * Compares the display id only; windowing mode and bounds are ignored.
     */
    fun isOn(displayId: Int): Boolean = this.displayId == displayId
}
