package dev.landarex.core.start

/** The facts [AutoStart] decides from. */
data class AutoStartInputs(
    val choice: AutoStartChoice = AutoStartChoice.FOLLOW_FEATURES,
    /** The HUD is switched on. */
    val hudEnabled: Boolean = false,
    /** The cluster feature is on. */
    val clusterFeatureOn: Boolean = false
)
