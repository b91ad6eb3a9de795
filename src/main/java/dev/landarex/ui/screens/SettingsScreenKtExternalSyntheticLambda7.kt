/*
 * Bundles captured values with a selector id and, on invoke with a Composer and flags, calls one
 * of two composable functions. Id 0 calls a SettingsScreenKt function taking a category, view
 * models, navigator, theme mode and a callback, and any other id calls a ClusterTemplatePickerKt
 * function.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import dev.landarex.cluster.TemplateStills
import dev.landarex.core.cluster.DriveLook
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.ThemeMode

class SettingsScreenKtExternalSyntheticLambda7(
    val `f$0`: Any?,
    val `f$1`: Any?,
    val `f$2`: Any?,
    val `f$3`: Any?,
    val `f$4`: Any?,
    val `f$5`: Any?,
    val `f$6`: Function1<*, *>,
    val `f$7`: Int,
    val `$r8$classId`: Int
) : (Any?, Any?) -> Any? {
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return when (`$r8$classId`) {
            // Unlike the Any? slots, f$6 is already typed as Function1 and f$7 as Int, so both are
            // passed without casts in either branch.
            0 -> SettingsScreenKt.`$r8$lambda$9s1LUgsirgCNLUOMGzTGnb3p1uk`(`f$0` as SettingsCategory, `f$1` as MainViewModel, `f$2` as TripsViewModel, `f$3` as FeaturesViewModel, `f$4` as Navigator, `f$5` as ThemeMode, `f$6`, `f$7`, composer as Composer, flags as Int)
            else -> ClusterTemplatePickerKt.`$r8$lambda$0WaQip8gzrJv6_4aoRVijSofYmI`(`f$0` as List<*>, `f$1` as String, `f$2` as String, `f$3` as DriveLook, `f$4` as TemplateStills, `f$5` as Function0<*>, `f$6`, `f$7`, composer as Composer, flags as Int)
        }
    }
}
