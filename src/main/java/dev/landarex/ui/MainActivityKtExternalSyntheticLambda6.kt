/*
 * Turns a capture of two values into a one-argument callback whose argument type depends on the
 * id. The argument is a Boolean for id 0, a ThemeMode for 1, a ContentDrawScope for 2 and for the
 * else case, and a ClusterSettings for 3 and 4. invoke casts the argument and both captured
 * values, then forwards all three to the chosen target, so the id fixes the argument type the
 * caller must supply.
 */
package dev.landarex.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.ModeLook
import dev.landarex.ui.theme.ThemeMode

/** One-argument lambda capturing two values; the class id picks the target and the argument type. */
class `MainActivityKt$$ExternalSyntheticLambda6` : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Any?

    constructor(first: Any?, classId: Int, second: Any?) {
        // The id sits between the two captured values in the parameter list; f$0 and f$1 keep the
        // first and second values in that order.
        this.`$r8$classId` = classId
        this.`f$0` = first
        this.`f$1` = second
    }

    override fun invoke(argument: Any?): Any? {
        // A caller that hands over an argument of a different type than its id expects gets a
        // ClassCastException before the target runs.
        return when (`$r8$classId`) {
            0 -> {
                val booleanValue = argument as Boolean
                MainActivityKt.`$r8$lambda$yTck1RDhqf_nygrk4x09yFNzzLo`(
                    `f$0` as ShellPrefs, `f$1` as MutableState<*>,
                    booleanValue
                )
            }
            1 -> {
                val mode = argument as ThemeMode
                `MainActivity$onCreate$1$2$1$2`.`$r8$lambda$rcsmb8_5wA7M9e2q_7dgiWBf6W8`(
                    `f$0` as ThemePrefs,
                    `f$1` as MutableState<*>, mode
                )
            }
            // Id 2 and the else case both call draw targets in VoiceSessionPanelKt but capture
            // different values: a FirstDraw with a MutableState here, and a BooleanArray with a
            // Function0 in else.
            2 -> {
                val scope = argument as ContentDrawScope
                VoiceSessionPanelKt.`$r8$lambda$AO37ebGvkvGxm8MdaGGk9z_2Ldc`(
                    `f$0` as FirstDraw,
                    `f$1` as MutableState<*>, scope
                )
            }
            // Ids 3 and 4 receive ClusterSettings and pass it last, after the two captured look or
            // dashboard values.
            3 -> {
                val settings = argument as ClusterSettings
                FeaturesViewModel.`$r8$lambda$1KGk0RIG22OdebaYswxKuZB3new`(
                    `f$0` as DriveLook, `f$1` as ModeLook,
                    settings
                )
            }
            4 -> {
                val settings = argument as ClusterSettings
                FeaturesViewModel.`$r8$lambda$BLD5fucHuyBeKLqkTCb_7dUTAzo`(
                    `f$0` as DashboardSurface,
                    `f$1` as DashboardFit, settings
                )
            }
            else -> {
                val scope = argument as ContentDrawScope
                VoiceSessionPanelKt.`$r8$lambda$EZnRuligi13uDbRYUxiO_1uFJ_k`(
                    `f$0` as BooleanArray, `f$1` as Function0<*>,
                    scope
                )
            }
        }
    }
}
