package dev.landarex.ui.components

/**
 * Callback lambda that forwards [flag] to [callback]; [kind] selects which body runs.
 */
internal class ControlsLambda16(
    private val callback: (Boolean) -> Unit,
    private val flag: Boolean,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        // Both bodies get the same captured flag; kinds other than 0 use the feature card body.
        return when (kind) {
            0 -> `controlsCallback$lambda$20`(callback, flag)
            else -> `featureCardCallback$lambda$19`(callback, flag)
        }
    }
}
