package dev.landarex.core.cluster

/**
 * One step of a panel-mode recipe: a register write, plus the reason for it.
 */
data class PanelStep(
    val register: PanelRegister,
    val value: Int,
    val why: String,
)
