/*
 * Draws a month's sticky header for a lazy list. Unless the caller's flags allow skipping, it
 * remembers a toggle callback built from callbacks and month. It passes that callback, with the
 * month, its open flag and the board state, to TripsListKt.MonthRow. The companion's helpers send
 * month.startOfMonthMillis to callbacks.onToggleMonth.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl

import dev.landarex.core.present.TripMonth
import dev.landarex.ui.TripsBoardUi

internal class TripListMonthHeader(
    internal val month: TripMonth,
    internal val monthOpen: Boolean,
    internal val state: TripsBoardUi,
    internal val callbacks: TripsCallbacks,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(stickyHeader: LazyItemScope, composer: Composer, i: Int) {
        // Skip recomposition when nothing changed and skipping is allowed
        if ((i and 0x11) == 16) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val impl = composer as ComposerImpl
        impl.startReplaceGroup(-713493149)
        // Both change checks always run because of the plain or, so the remembered slot is read at
        // the same position on every pass.
        val invalid = impl.changed(callbacks) or impl.changedInstance(month)
        var remembered = impl.rememberedValue()
        // Recreate the toggle callback only when its inputs change
        if (invalid || remembered === Composer.Empty) {
            remembered = `TripsScreenKt$DetailArea$3$$ExternalSyntheticLambda1`(callbacks, 1, month)
            impl.updateRememberedValue(remembered)
        }
        val onToggle = remembered as Function0<*>
        impl.endReplaceGroup()
        TripsListKt.MonthRow(month, monthOpen, state, onToggle, impl, 0)
    }

    companion object {
        @JvmStatic
        fun `$r8$lambda$4cjW5CXbmKmKqR4dIHHpMNO4Gxc`(callbacks: TripsCallbacks, month: TripMonth): Unit {
            return `invoke$lambda$1$lambda$0`(callbacks, month)
        }

        private fun `invoke$lambda$1$lambda$0`(callbacks: TripsCallbacks, month: TripMonth): Unit {
            callbacks.onToggleMonth.invoke(month.startOfMonthMillis)
            return Unit
        }
    }
}
