/*
 * Captures the theme mode, a theme callback and four view models, so that one of four
 * MainActivityKt composables can be run again with a new Composer and flag Int. All four branches
 * forward the same argument list in the same order; only the function they call differs. Because
 * every field has a concrete type, the only casts needed are on the Composer and the Int.
 */
package dev.landarex.ui

import androidx.compose.runtime.Composer
import dev.landarex.ui.theme.ThemeMode

/** Composable restart lambda capturing the theme and the view models; the class id picks the target. */
class `MainActivityKt$$ExternalSyntheticLambda3` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: ThemeMode
    /**
     * A one-argument callback, forwarded untouched as the second target argument.
     */
    @JvmField val `f$1`: Function1<*, *>
    @JvmField val `f$2`: MainViewModel
    @JvmField val `f$3`: TripsViewModel
    @JvmField val `f$4`: FeaturesViewModel
    @JvmField val `f$5`: VoiceViewModel
    /**
     * f$6 and f$7 hold the changed and defaults ints, passed just before the Composer in every
     * branch.
     */
    @JvmField val `f$6`: Int
    @JvmField val `f$7`: Int

    /**
     * classId is the last parameter here, after changed and defaults; any value other than 0, 1 or
     * 2 selects the fourth target.
     */
    constructor(
        mode: ThemeMode, themeCallback: Function1<*, *>, mainViewModel: MainViewModel,
        tripsViewModel: TripsViewModel, featuresViewModel: FeaturesViewModel, voiceViewModel: VoiceViewModel,
        changed: Int, defaults: Int, classId: Int
    ) {
        this.`$r8$classId` = classId
        this.`f$0` = mode
        this.`f$1` = themeCallback
        this.`f$2` = mainViewModel
        this.`f$3` = tripsViewModel
        this.`f$4` = featuresViewModel
        this.`f$5` = voiceViewModel
        this.`f$6` = changed
        this.`f$7` = defaults
    }

    override fun invoke(composerArg: Any?, flagsArg: Any?): Any? {
        // An unexpected id is not rejected; it reaches the else branch.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                // The local copy of f$2 is forwarded as the third argument; the else branch passes
                // f$2 directly, which has the same effect.
                val model = `f$2`
                val changed = `f$6`
                val defaults = `f$7`
                MainActivityKt.`$r8$lambda$IC4oLdo4z9o4RKp6HaiOjQt3qnk`(
                    `f$0`, `f$1`, model, `f$3`, `f$4`, `f$5`, changed, defaults,
                    composer, composerFlags
                )
            }
            1 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val model = `f$2`
                val changed = `f$6`
                val defaults = `f$7`
                MainActivityKt.`$r8$lambda$znTeTxnUsaNqtdeqjwQ9YAfHwKo`(
                    `f$0`, `f$1`, model, `f$3`, `f$4`, `f$5`, changed, defaults,
                    composer, composerFlags
                )
            }
            2 -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val model = `f$2`
                val changed = `f$6`
                val defaults = `f$7`
                MainActivityKt.`$r8$lambda$__Tay6naaiFWt3G8t5RMiTEfG74`(
                    `f$0`, `f$1`, model, `f$3`, `f$4`, `f$5`, changed, defaults,
                    composer, composerFlags
                )
            }
            else -> {
                val composer = composerArg as Composer
                val composerFlags = flagsArg as Int
                val changed = `f$6`
                val defaults = `f$7`
                MainActivityKt.`$r8$lambda$U9QQW0vBZIZYd0UaoiNZ8vABp4o`(
                    `f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, changed, defaults,
                    composer, composerFlags
                )
            }
        }
    }
}
