/*
 * Fills the trailing slot of a setting row with an empty spacer whose width is reserve, taken as a
 * Dp value, and draws nothing else.
 */
package dev.landarex.ui.components

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

/** Trailing spacer that reserves room for the action button in the row. */
internal class SettingActionSpacer(private val reserve: Float) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        // The mask tests 0x11 to cover the extra row-scope argument, and the body is skipped only
        // when the result is 16 and the composer allows skipping.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier.Companion, reserve))
    }
}
