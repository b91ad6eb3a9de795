/*
 * Builds the button row of the help sheet. It reads the localized label, keeps a remembered click
 * handler tied to the open state, and draws a regular primary button. A click runs
 * SettingPartsStateLambda with id 1, which calls dismissHelp and sets the state to false through
 * setHelpRowOpen.
 */
package dev.landarex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.StringResources_androidKt

import dev.landarex.R

/** Actions of the help sheet: a "Got it" button that closes it. */
internal class SettingPartsHelpRow3(private val openDelegate: MutableState<Boolean>) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val text = StringResources_androidKt.stringResource(R.string.s_help_got_it, composer, 0)
        composer.startReplaceGroup(-101323532)
        // The handler is rebuilt only when the composer sees a different state object or nothing
        // is remembered yet. Recompositions therefore reuse one instance, and the button does not
        // get a new onClick each time.
        val openChanged = composer.changed(openDelegate)
        var remembered = composer.rememberedValue()
        if (openChanged || remembered === Composer.Empty) {
            remembered = SettingPartsStateLambda(openDelegate, 1)
            composer.updateRememberedValue(remembered)
        }
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()
        ControlsKt.PrimaryButton(text, onClick, null, null, false, ButtonSize.Regular, false, composer, 196608, 92)
    }

    companion object {
        /** Closes the help sheet. */
        @JvmStatic
        fun dismissHelp(state: MutableState<Boolean>) {
            SettingPartsKt.setHelpRowOpen(state, false)
        }
    }
}
