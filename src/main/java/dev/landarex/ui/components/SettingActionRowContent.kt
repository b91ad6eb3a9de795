/*
 * Draws a settings row with title, subtitle and icon, and fills its trailing slot with a
 * SettingActionSpacer of width reserve. The spacer goes through rememberComposableLambda, so the
 * row keeps one lambda instance across recompositions while the captured reserve can still change.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.graphics.vector.ImageVector

/** Setting row of the action row, with a spacer reserving the button's width. */
internal class SettingActionRowContent(private val title: String, private val subtitle: String, private val icon: ImageVector, private val enabled: Boolean, private val reserve: Float) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Same skip rule as the button: the body is reused when the low two bits of the mask are 2
        // and the composer reports skipping.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        ControlsKt.SettingRow_G6nDF5Q(title, SettingPartsKt.CardRow, subtitle, icon, 0L, enabled, null, null, SettingPartsKt.CardRowPadding,
            ThreadMap_jvmKt.rememberComposableLambda(208551965, SettingActionSpacer(reserve), composer), composer, 905969712, 208)
    }
}
