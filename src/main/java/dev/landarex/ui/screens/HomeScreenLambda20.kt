/*
 * Holds up to five captured values in generic slots, then casts them back and calls one of four
 * restart functions selected by classId. Each public constructor fixes its own mapping from
 * parameters to slots, and invoke reads the slots back using the matching mapping. A constructor
 * and its branch therefore have to be changed together. The generic function casts are unchecked,
 * so a wrongly typed callback fails only when it is called.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.trips.CounterTotals
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.BatteryUi
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.ThemeMode

// Recomposition callback with several captured slots; each target reads the slots in its own order.
@Suppress("UNCHECKED_CAST")
class HomeScreenLambda20 private constructor(
    val classId: Int,
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val action: Function<*>,
    val extra: Any?,
    val changed: Int
) : Function2<Any?, Any?, Any?> {

    constructor(
        rule: TripPricingRule,
        text: String,
        otherText: String,
        callback: Function1<*, *>,
        otherCallback: Function1<*, *>,
        changed: Int
    ) : this(3, text, rule, otherText, callback, otherCallback, changed)

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        callback: Function0<*>,
        changed: Int,
        classId: Int
    ) : this(classId, first, third, second, callback, fourth, changed)

    constructor(
        text: String,
        totals: CounterTotals,
        otherText: String,
        callback: Function0<*>,
        otherCallback: Function0<*>,
        changed: Int
    ) : this(0, text, totals, otherText, callback, otherCallback, changed)

    override fun invoke(
        composerArg: Any?,
        flagsArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        // Any classId other than 0, 1 or 2 reaches the pricing-rule editor, whose casts succeed
        // only when the rule constructor filled the slots.
        return when (this.classId) {
            0 -> restartCounterTotalsCard(
                primary as String,
                secondary as CounterTotals,
                tertiary as String,
                action as Function0<Unit>,
                extra as Function0<Unit>,
                changed,
                composer,
                flags
            )
            1 -> restartBatteryInfoTopic(
                primary as InfoTopic,
                tertiary as BatteryLiveUi,
                secondary as BatteryUi,
                extra as MainViewModel,
                action as Function0<Unit>,
                changed,
                composer,
                flags
            )
            2 -> restartOnboardingSetup(
                primary as MainViewModel,
                tertiary as TripsViewModel,
                secondary as ThemeMode,
                extra as Function1<ThemeMode, Unit>,
                action as Function0<Unit>,
                changed,
                composer,
                flags
            )
            else -> restartPricingRuleEditor(
                secondary as TripPricingRule,
                primary as String,
                tertiary as String,
                action as Function1<TripPricingRule, Unit>,
                extra as Function1<TripPricingRule, Unit>,
                changed,
                composer,
                flags
            )
        }
    }
}
