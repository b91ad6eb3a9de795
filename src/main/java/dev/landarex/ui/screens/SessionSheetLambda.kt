package dev.landarex.ui.screens

/**
 * A zero-argument action of the session sheet; [kind] picks which of its two
 * actions runs.
 *
 * @param pair the values the action applies to.
 * @param onSelect the sheet's selection handler.
 * @param kind which action ([invoke] dispatches per this).
 */
class SessionSheetLambda(
    private val pair: Pair<Any?, Any?>,
    private val onSelect: (Any?) -> Unit,
    private val kind: Int,
) : () -> Unit {
    /**
     * A kind of 0 selects pair.first; any other value selects pair.second.
     */
    override fun invoke() = when (kind) {
        0 -> onSelect(
            pair.first
        )
        else -> onSelect(
            pair.second
        )
    }
}
