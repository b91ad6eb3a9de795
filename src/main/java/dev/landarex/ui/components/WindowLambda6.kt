package dev.landarex.ui.components

import android.view.Window

/**
 * Lambda that either dismisses a control or sets up the car sheet window; [kind] selects which body runs.
 */
internal class WindowLambda6(private val kind: Int, private val value: Any?) : Function0<Any?> {
    override fun invoke(): Any? {
        // value is a dismiss callback for kind 0 and a Window otherwise; a wrong pairing throws on
        // cast.
        return when (kind) {
            0 -> `controlsDismiss$lambda$2`(value as Function1<Boolean, Unit>)
            else -> `installCarSheetWindow$lambda$4`(value as Window)
        }
    }
}
