/*
 * Packs the arguments of six different composable calls into one reusable Function2 object, so
 * that any of them can be run again with a fresh Composer and flag Int. Each constructor writes
 * its arguments into the shared slots f$0 to f$7 and fixes `$r8$classId`. invoke switches on that
 * id, casts the slots back to the types that constructor stored, and forwards them together with
 * the Composer and Int it receives. A constructor and its invoke branch must agree on which slot
 * holds which value, because a mismatch only shows up as a failed cast when invoke runs.
 */
package dev.landarex.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.Period
import dev.landarex.ui.car.TopDownShape
import dev.landarex.ui.components.SurfacesKt
import dev.landarex.ui.screens.BatteryScreenKt
import dev.landarex.ui.screens.SettingsCategory
import dev.landarex.ui.screens.SettingsScreenKt
import dev.landarex.ui.screens.VehicleScreenKt
import dev.landarex.ui.screens.trips.TripsCallbacks
import dev.landarex.ui.screens.trips.TripsScreenKt

/** Composable restart lambda; the class id picks which screen lambda receives the captured arguments. */
class `MainActivityKt$$ExternalSyntheticLambda0` : Function2<Any?, Any?, Any?> {
    /**
     * Set only by the constructors, to a value from 0 to 5. It is the only record of which
     * constructor filled the slots, and so of how invoke must read them.
     */
    @JvmField val `$r8$classId`: Int
    /**
     * Holds a different type for each id: the ImageVector for 1, the Navigator for 0 and 2, the
     * TripsUi for 5, the TopDownShape for 4 and the SettingsCategory for 3. That is why it is
     * typed Any?.
     */
    @JvmField val `f$1`: Any?
    @JvmField val `f$0`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$2`: Modifier
    @JvmField val `f$4`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Int
    /**
     * Together with f$6, carries the changed and defaults ints, which reach the target unchanged
     * just before the Composer and flag arguments.
     */
    @JvmField val `f$7`: Int

    constructor(
        icon: ImageVector, text: String, text2: String, modifier: Modifier,
        text3: String, action: Function0<*>, changed: Int, defaults: Int
    ) {
        // Slot numbers do not follow parameter order here: branch 1 reads f$1 before f$0, so the
        // target receives the icon first and the first text second.
        this.`$r8$classId` = 1
        this.`f$1` = icon
        this.`f$0` = text
        this.`f$3` = text2
        this.`f$2` = modifier
        this.`f$4` = text3
        this.`f$5` = action
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    constructor(
        batteryUi: BatteryLiveUi, capacityChoice: PackCapacityChoice, setupCard: SetupCard,
        connectionCard: ConnectionCard, navigator: Navigator, modifier: Modifier, changed: Int, defaults: Int
    ) {
        // The Navigator goes to f$1 and the capacity choice to f$3; branch 2 passes the capacity
        // choice as the second target argument and the Navigator as the fifth.
        this.`$r8$classId` = 2
        this.`f$0` = batteryUi
        this.`f$3` = capacityChoice
        this.`f$4` = setupCard
        this.`f$5` = connectionCard
        this.`f$1` = navigator
        this.`f$2` = modifier
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    constructor(
        boardUi: TripsBoardUi, period: Period, tripsUi: TripsUi,
        callbacks: TripsCallbacks, modifier: Modifier, content: Function3<*, *, *>, changed: Int, defaults: Int
    ) {
        // Id 5 has no explicit branch in invoke; the else branch serves it and casts the slots to
        // the TripsScreenKt argument types.
        this.`$r8$classId` = 5
        this.`f$0` = boardUi
        this.`f$3` = period
        this.`f$1` = tripsUi
        this.`f$5` = callbacks
        this.`f$2` = modifier
        this.`f$4` = content
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    constructor(
        shape: TopDownShape, text: String, text2: String, text3: String,
        action: Function0<*>, modifier: Modifier, changed: Int, defaults: Int
    ) {
        // Id 4 selects the VehicleScreenKt branch, which passes the shape first and then the three
        // texts from f$0, f$3 and f$4.
        this.`$r8$classId` = 4
        this.`f$1` = shape
        this.`f$0` = text
        this.`f$3` = text2
        this.`f$4` = text3
        this.`f$5` = action
        this.`f$2` = modifier
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    constructor(
        text: String, navigator: Navigator, modifier: Modifier, text2: String,
        content: Function3<*, *, *>, content2: Function3<*, *, *>, changed: Int, defaults: Int
    ) {
        // This is the only constructor whose slot order matches its parameter order, so branch 0
        // reads f$0 to f$5 in sequence.
        this.`$r8$classId` = 0
        this.`f$0` = text
        this.`f$1` = navigator
        this.`f$2` = modifier
        this.`f$3` = text2
        this.`f$4` = content
        this.`f$5` = content2
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    constructor(
        text: String, action: Function1<*, *>, category: SettingsCategory,
        action2: Function1<*, *>, action3: Function0<*>, modifier: Modifier, changed: Int, defaults: Int
    ) {
        // The two Function1 callbacks go to f$3 and f$4 and the category to f$1; branch 3 passes
        // them as text, first callback, category, second callback, then the Function0 and the
        // Modifier.
        this.`$r8$classId` = 3
        this.`f$0` = text
        this.`f$3` = action
        this.`f$1` = category
        this.`f$4` = action2
        this.`f$5` = action3
        this.`f$2` = modifier
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        // Any id outside 0 to 4 reaches the else branch, including 5 from the trips constructor.
        // If the slots were read by a branch other than the one matching their constructor, the
        // casts would throw ClassCastException.
        return when (`$r8$classId`) {
            0 -> {
                // The Composer and Int come from the caller on every run; only f$6 and f$7 are
                // fixed when the object is built.
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                MainActivityKt.`$r8$lambda$mt5_yX4EY0eQDi0Q2o_g2lOeD4g`(
                    `f$0` as String, `f$1` as Navigator, `f$2`,
                    `f$3` as String, `f$4` as Function3<*, *, *>, `f$5` as Function3<*, *, *>, changed, defaults, composer, composerFlags
                )
            }
            1 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                SurfacesKt.`$r8$lambda$6TsJt8uKRsrAMa_A8HyzLBAiaS0`(
                    `f$1` as ImageVector, `f$0` as String,
                    `f$3` as String, `f$2`, `f$4` as String, `f$5` as Function0<*>, changed, defaults, composer, composerFlags
                )
            }
            2 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                BatteryScreenKt.`$r8$lambda$_ZMo2tyDiuuMWr1zkrIXrQd9wZA`(
                    `f$0` as BatteryLiveUi,
                    `f$3` as PackCapacityChoice, `f$4` as SetupCard, `f$5` as ConnectionCard, `f$1` as Navigator, `f$2`, changed,
                    defaults, composer, composerFlags
                )
            }
            3 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                SettingsScreenKt.`$r8$lambda$kKpmnDfvsuBykOChFRM_DfIJK2Y`(
                    `f$0` as String, `f$3` as Function1<*, *>,
                    `f$1` as SettingsCategory, `f$4` as Function1<*, *>, `f$5` as Function0<*>, `f$2`, changed, defaults, composer, composerFlags
                )
            }
            4 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                VehicleScreenKt.`$r8$lambda$5mYTe4g1GbhwxXFF00mgs_c2IN8`(
                    `f$1` as TopDownShape, `f$0` as String,
                    `f$3` as String, `f$4` as String, `f$5` as Function0<*>, `f$2`, changed, defaults, composer, composerFlags
                )
            }
            else -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                // Reached by id 5: the target receives board, period, trips, callbacks, Modifier
                // and content, read from slots f$0, f$3, f$1, f$5, f$2 and f$4 in that order.
                TripsScreenKt.`$r8$lambda$_ayOoI3KHyb19QVBCPWbpoTIX_k`(
                    `f$0` as TripsBoardUi, `f$3` as Period,
                    `f$1` as TripsUi, `f$5` as TripsCallbacks, `f$2`, `f$4` as Function3<*, *, *>, changed, defaults, composer, composerFlags
                )
            }
        }
    }
}
