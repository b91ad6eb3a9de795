package dev.landarex.core.cluster

/**
 * The record of what we changed in the panel, kept so the changes can be given back.
 */
data class PanelFrameMarker(
    val changes: List<PanelChange> = emptyList(),
) {
    /**
     * An empty marker yields no restore steps.
     */
    val isEmpty: Boolean get() = changes.isEmpty()

    /** The [register]'s value before we touched it, or `null` if this marker has not touched it. */
    fun stockOf(register: PanelRegister): Int? = changes.firstOrNull { it.register == register }?.stockValue

    /**
     * The value we wrote, or null; with keeps at most one change per register, so firstOrNull
     * finds the only one.
     */
    fun valueWrittenTo(register: PanelRegister): Int? = changes.firstOrNull { it.register == register }?.writtenValue

    /** Records [change], replacing any earlier change of the same register. */
    fun with(change: PanelChange): PanelFrameMarker =
        copy(changes = changes.filter { it.register != change.register } + change)

    /** Drops the change of [register]. */
    fun without(register: PanelRegister): PanelFrameMarker = copy(changes = changes.filter { it.register != register })
}
