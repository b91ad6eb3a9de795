/*
 * Dispatches a composable function object that captures one String and an Int to one of five
 * bodies chosen by `$r8$classId`; invoke casts its arguments to Composer and Int and forwards them
 * with both captured values.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

// Shared composable lambda capturing one string: `$r8$classId` selects which lambda body runs.
class `HomeScreenKt$$ExternalSyntheticLambda32`(
    @JvmField val `f$0`: String,
    @JvmField val `f$1`: Int,
    @JvmField val `$r8$classId`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // Ids 0 to 3 are matched exactly; every other value, including negatives, runs the
        // SettingsScreenKt body.
        return when (`$r8$classId`) {
            0 -> HomeScreenKt.`$r8$lambda$ZeqrN818qKAu356K_QapQjefizQ`(`f$0`, `f$1`, composer, changed)
            1 -> ActivationScreenKt.`$r8$lambda$rFRIF1tF0ljp051YX_jlkKUFlgY`(`f$0`, `f$1`, composer, changed)
            2 -> ActivationScreenKt.`$r8$lambda$NHdxS61UUbrcumqTbG_JVELHLAQ`(`f$0`, `f$1`, composer, changed)
            3 -> HeadUnitLanguageCardKt.`$r8$lambda$VKIIuIf5j8EsP329Qt4fYQiZM24`(`f$0`, `f$1`, composer, changed)
            else -> SettingsScreenKt.`$r8$lambda$l8zY1iAiy6DqstYj9kAkrXGobGk`(`f$0`, `f$1`, composer, changed)
        }
    }
}
