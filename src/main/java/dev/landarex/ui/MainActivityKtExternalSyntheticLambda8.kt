/*
 * Keeps the arguments of three composables, so that any of them can be run again with a fresh
 * Composer and flag Int: two setting rows from SettingPartsKt and one MainActivityKt call that
 * takes a SelfTestReport. Each constructor fixes the id and spreads its arguments over ten slots.
 * invoke switches on the id, casts the untyped slots back and forwards them. Only f$0, f$1, f$3,
 * f$4, f$8 and f$9 have the same type under all three ids, which is why the others are Any?.
 */
package dev.landarex.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.SettingPartsKt

/** Composable restart lambda for setting rows and the self-test card; the class id picks the target. */
class `MainActivityKt$$ExternalSyntheticLambda8` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: String
    @JvmField val `f$1`: String
    /**
     * Holds the Modifier for ids 1 and 2 but the SelfTestReport for id 0.
     */
    @JvmField val `f$2`: Any?
    @JvmField val `f$5`: Any?
    @JvmField val `f$6`: Any?
    @JvmField val `f$3`: Boolean
    /**
     * Holds the content Function2 for id 0, the ActionStyle for id 1 and a nullable Color for id
     * 2.
     */
    @JvmField val `f$7`: Any?
    @JvmField val `f$4`: Function0<*>
    /**
     * f$8 and f$9 hold the changed and defaults ints, passed just before the Composer.
     */
    @JvmField val `f$8`: Int
    @JvmField val `f$9`: Int

    constructor(
        text: String, text2: String, modifier: Modifier, text3: String,
        icon: ImageVector, flag: Boolean, color: Color?, action: Function0<*>, changed: Int, defaults: Int
    ) {
        // The action is the last value parameter of this constructor, and the else branch passes
        // it back right after the Color.
        this.`$r8$classId` = 2
        this.`f$0` = text
        this.`f$1` = text2
        this.`f$2` = modifier
        this.`f$5` = text3
        this.`f$6` = icon
        this.`f$3` = flag
        this.`f$7` = color
        this.`f$4` = action
        this.`f$8` = changed
        this.`f$9` = defaults
    }

    constructor(
        text: String, text2: String, report: SelfTestReport, flag: Boolean,
        action: Function0<*>, action2: Function0<*>, action3: Function0<*>, content: Function2<*, *, *>, changed: Int, defaults: Int
    ) {
        // Id 0 uses f$4, f$5 and f$6 for its three actions in order; this is the only constructor
        // that fills slots f$2 to f$7 in parameter order.
        this.`$r8$classId` = 0
        this.`f$0` = text
        this.`f$1` = text2
        this.`f$2` = report
        this.`f$3` = flag
        this.`f$4` = action
        this.`f$5` = action2
        this.`f$6` = action3
        this.`f$7` = content
        this.`f$8` = changed
        this.`f$9` = defaults
    }

    constructor(
        text: String, text2: String, action: Function0<*>, modifier: Modifier,
        text3: String, icon: ImageVector, flag: Boolean, style: ActionStyle, changed: Int, defaults: Int
    ) {
        // Parameter order differs from slot order: the action goes to f$4 and the Modifier to f$2,
        // and branch 1 passes the action third, before the Modifier.
        this.`$r8$classId` = 1
        this.`f$0` = text
        this.`f$1` = text2
        this.`f$4` = action
        this.`f$2` = modifier
        this.`f$5` = text3
        this.`f$6` = icon
        this.`f$3` = flag
        this.`f$7` = style
        this.`f$8` = changed
        this.`f$9` = defaults
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        // Id 2 has no explicit branch; the else branch serves it and casts f$2 to Modifier and f$7
        // to Color?.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$8`
                val defaults = `f$9`
                MainActivityKt.`$r8$lambda$2wvQwY7BBLa8DkhP3WVI1Q8mm9g`(
                    `f$0`, `f$1`, `f$2` as SelfTestReport, `f$3`,
                    `f$4`, `f$5` as Function0<*>, `f$6` as Function0<*>, `f$7` as Function2<*, *, *>, changed, defaults, composer, composerFlags
                )
            }
            1 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$8`
                val defaults = `f$9`
                SettingPartsKt.`$r8$lambda$8h_7WQjTc6sCS5dr54_Mo3vdk5M`(
                    `f$0`, `f$1`, `f$4`, `f$2` as Modifier,
                    `f$5` as String, `f$6` as ImageVector, `f$3`, `f$7` as ActionStyle, changed, defaults, composer, composerFlags
                )
            }
            else -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$8`
                val defaults = `f$9`
                // The nullable Color cast lets a null f$7 through, unlike the non-null casts on
                // the other slots.
                SettingPartsKt.`$r8$lambda$BlEz_aCheOEqMSWb40SFdPiK2Yk`(
                    `f$0`, `f$1`, `f$2` as Modifier, `f$5` as String,
                    `f$6` as ImageVector, `f$3`, `f$7` as Color?, `f$4`, changed, defaults, composer, composerFlags
                )
            }
        }
    }
}
