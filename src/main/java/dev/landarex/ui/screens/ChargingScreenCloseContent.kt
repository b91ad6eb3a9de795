/*
 * Composes a dialog button row with one primary button labelled by the s_close string; clicking it
 * sets the shared explaining state to false. The click lambda is stored in the composer's
 * remembered slot and rebuilt only when the state object changes or the slot is still empty.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.StringResources_androidKt

import dev.landarex.R
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.ControlsKt

// Dialog buttons row: a single "close" button that hides the explanation.
internal class ChargingScreenCloseContent(
    private val explaining: MutableState<Boolean>,
) : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        p1: RowScope,
        p2: Composer?,
        p3: Int,
    ) {
        // Nothing changed and the composer allows skipping: keep the previous content.
        if ((p3 and 0x11) == 16) {
            val impl = p2 as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val label = StringResources_androidKt.stringResource(R.string.s_close, p2, 0)
        val impl = p2 as ComposerImpl
        impl.startReplaceGroup(687272253)
        val changed = impl.changed(explaining)
        var remembered = impl.rememberedValue()
        if (changed || remembered === Composer.Empty) {
            remembered = { explaining.value = false }
            impl.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClose = remembered as () -> Unit
        // Closes the group opened above, so the button call runs outside it.
        impl.end(false)
        ControlsKt.PrimaryButton(label, onClose, null, null, false, ButtonSize.Regular, false, impl, 196608, 92)
    }
}
