/*
 * Renders the action button of a settings row by picking one of four button composables from the
 * captured style. Each button gets the same text, click handler and enabled flag. Compose calls
 * invoke with the current composer and a change mask, and the object keeps no state beyond its
 * constructor values.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer

/** Button of the setting action row, drawn in the variant given by [style]. */
internal class SettingActionButtonLambda(private val style: ActionStyle, private val buttonText: String, private val onClick: () -> Unit, private val enabled: Boolean) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips the body when the low two bits of the mask equal 2 and the composer allows
        // skipping, jumping to the group end so the earlier output stays.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        when (style) {
            ActionStyle.PRIMARY -> {
                // Each branch opens its own replace group with its own key, so a change of style
                // replaces the old button's slots rather than reusing them.
                composer.startReplaceGroup(-343026539)
                ControlsKt.PrimaryButton(buttonText, onClick, null, null, enabled, ButtonSize.Regular, false, composer, 196608, 76)
                composer.endReplaceGroup()
            }
            ActionStyle.SECONDARY -> {
                composer.startReplaceGroup(-343022660)
                ControlsKt.SecondaryButton(buttonText, onClick, null, null, enabled, null, composer, 0, 44)
                composer.endReplaceGroup()
            }
            ActionStyle.GHOST -> {
                composer.startReplaceGroup(-343019688)
                ControlsKt.GhostButton(buttonText, onClick, null, null, enabled, null, composer, 0, 44)
                composer.endReplaceGroup()
            }
            ActionStyle.DANGER -> {
                composer.startReplaceGroup(-343016807)
                ControlsKt.DangerButton(buttonText, onClick, null, null, enabled, null, composer, 0, 44)
                composer.endReplaceGroup()
            }
        }
    }
}
