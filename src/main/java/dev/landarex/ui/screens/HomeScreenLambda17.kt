/*
 * Routes one stored value to one of twenty restart functions chosen by classId, casting the value
 * to the type that target expects. The captured value, changed and classId are fixed when the
 * instance is created, and only the composer and flags vary per invocation. Because the value is
 * held as Any?, nothing checks at construction that classId and the value's type belong together.
 * A mismatch shows up only when invoke runs, as a ClassCastException.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.Figure
import dev.landarex.core.present.HeroChip
import dev.landarex.core.present.VehicleReadout
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.CarTextsViewModel
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.HomeUi
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TariffUi
import dev.landarex.ui.TripsUi
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.car.TopDownShape

// Recomposition callback carrying one captured value; classId selects the composable and the value's type.
class HomeScreenLambda17(val changed: Int, val classId: Int, val captured: Any?) : Function2<Any?, Any?, Any?> {
    override fun invoke(
        composerArg: Any?,
        flagsArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        val captured = this.captured
        val changed = this.changed
        // For example, classId 7 casts the value to ChargeType and calls restartChargeTypeBadge,
        // while any classId from 19 upward, or a negative one, reaches restartTopDownShape.
        return when (this.classId) {
            0 -> restartHomeUiCard(captured as HomeUi, changed, composer, flags)
            1 -> restartDisplayChip(captured as ChipSpec, changed, composer, flags)
            2 -> restartActivationColumn(captured as ColumnScope, changed, composer, flags)
            3 -> restartBatteryOverview(captured as BatteryUi, changed, composer, flags)
            // This branch passes changed before the Modifier, unlike every other branch, where the
            // captured value comes first, so the argument order must match restartBatteryPanel's
            // parameters.
            4 -> restartBatteryPanel(changed, captured as Modifier, composer, flags)
            5 -> restartBatteryIcon(captured as ImageVector, changed, composer, flags)
            6 -> restartCarTextsCard(captured as CarTextsViewModel, changed, composer, flags)
            7 -> restartChargeTypeBadge(captured as ChargeType, changed, composer, flags)
            8 -> restartChargingSessionRow(captured as ChargingSession, changed, composer, flags)
            9 -> restartChargingTrips(captured as TripsUi, changed, composer, flags)
            10 -> restartTripsDetail(captured as TripsViewModel, changed, composer, flags)
            11 -> restartDetailNavigation(captured as Navigator, changed, composer, flags)
            12 -> restartFigure(captured as Figure, changed, composer, flags)
            // Case 13 passes the value uncast, so restartOnboardingStep receives it as is, even
            // when it is null. Every other branch casts to a non-null type and throws on null.
            13 -> restartOnboardingStep(captured, changed, composer, flags)
            14 -> restartFeatureSettings(captured as FeaturesViewModel, changed, composer, flags)
            15 -> restartMainSettings(captured as MainViewModel, changed, composer, flags)
            16 -> restartTariff(captured as TariffUi, changed, composer, flags)
            17 -> restartVehicleReadout(captured as VehicleReadout, changed, composer, flags)
            18 -> restartHeroChip(captured as HeroChip, changed, composer, flags)
            else -> restartTopDownShape(captured as TopDownShape, changed, composer, flags)
        }
    }
}
