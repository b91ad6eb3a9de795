/*
 * Draws one day row of a lazy list as a Compose item lambda. It may skip when the caller's flags
 * report nothing changed. Otherwise it keeps a remembered toggle callback and passes it, with the
 * day, the board's currency and an animated modifier, to TripsListKt.DayRow. The companion's
 * helpers send the day's startOfDayMillis to callbacks.onToggleDay.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState

import dev.landarex.core.present.TripDay
import dev.landarex.ui.TripsBoardUi
import dev.landarex.ui.components.MotionKt

internal class TripListDayItem(
    internal val day: TripDay,
    internal val dayOpen: Boolean,
    internal val state: TripsBoardUi,
    internal val dayIndex: Int,
    internal val callbacks: TripsCallbacks,
    internal val dayOrder: Int,
    internal val entranceDelegate: MutableState<*>,
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer, i: Int) {
        // Skip recomposition when the item scope is unchanged and skipping is allowed
        if (((if ((i and 6) == 0) i or (if ((composer as ComposerImpl).changed(item)) 4 else 2) else i) and 0x13) == 18) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val currency = state.currency
        // The first day (dayIndex 0) gets no divider; every later day does.
        val showDivider = dayIndex > 0
        val impl = composer as ComposerImpl
        impl.startReplaceGroup(2125490200)
        // The non-short-circuit or runs both change checks every time, keeping the slot reads in a
        // fixed order from pass to pass.
        val invalid = impl.changed(callbacks) or impl.changedInstance(day)
        var remembered = impl.rememberedValue()
        // Recreate the toggle callback only when its inputs change
        if (invalid || remembered === Composer.Empty) {
            remembered = `TripsScreenKt$DetailArea$3$$ExternalSyntheticLambda1`(callbacks, 2, day)
            impl.updateRememberedValue(remembered)
        }
        val onToggle = remembered as Function0<*>
        impl.endReplaceGroup()
        TripsListKt.DayRow(day, dayOpen, currency, showDivider, onToggle,
            MotionKt.staggeredEnter(LazyItemScope.`animateItem$default`(item), dayOrder,
                TripsListKt.`TripList$lambda$16`(entranceDelegate), impl, 0), impl, 0, 0)
    }

    companion object {
        @JvmStatic
        fun `$r8$lambda$GvyXoWDJtK93pH0BDvt5TNwWIT4`(callbacks: TripsCallbacks, day: TripDay): Unit {
            return `invoke$lambda$1$lambda$0`(callbacks, day)
        }

        private fun `invoke$lambda$1$lambda$0`(callbacks: TripsCallbacks, day: TripDay): Unit {
            callbacks.onToggleDay.invoke(day.startOfDayMillis)
            return Unit
        }
    }
}
