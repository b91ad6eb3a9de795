/*
 * Renders a card's system content in a grid slot, skipping when its Modifier is unchanged.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleCard

internal class `VehicleScreenKt$SystemGrid$1$1$1$4`(
    private val card: VehicleCard,
    private val board: VehicleBoard,
    private val hints: Hints,
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(modifierArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        invoke(modifierArg as Modifier, composerArg as Composer, (changedArg as Number).toInt())
        return Unit
    }

    fun invoke(cardModifier: Modifier, composer: Composer, changed: Int) {
        var dirty = changed
        // If the caller left these bits 0, the composer decides: 4 changed, 2 unchanged.
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(cardModifier)) 4 else 2
        }
        // Example: changed 16 with an unchanged Modifier gives 18, masked 18, so it skips; a
        // changed one gives 20, masked 16, so content runs.
        if ((dirty and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            VehicleCardsKt.SystemCardContent(card, board, hints, cardModifier, composer, (dirty shl 9) and 7168)
        }
    }
}
