/*
 * Carries the arguments of one icon-row composable so it can be restarted with each new composer
 * and flags. classId chooses between restartStatusTile and restartOnboardingFeatureRow. The two
 * public constructors fill the shared slots differently. detail and extra are the only slots whose
 * type depends on the target.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.present.Shown

// Recomposition callback for icon rows; classId selects the status tile or the onboarding row.
class HomeScreenLambda28 private constructor(
    val classId: Int,
    val icon: ImageVector,
    val label: String,
    val detail: Any?,
    val extra: Any?,
    val onClick: Function0<Unit>,
    val modifier: Modifier,
    val firstColor: Long,
    val secondColor: Long,
    val changed: Int,
    val defaults: Int
) : Function2<Any?, Any?, Any?> {

    constructor(
        icon: ImageVector,
        label: String,
        shown: Shown,
        status: TileStatus,
        onClick: Function0<Unit>,
        modifier: Modifier,
        firstColor: Long,
        secondColor: Long,
        changed: Int,
        defaults: Int
    ) : this(0, icon, label, shown, status, onClick, modifier, firstColor, secondColor, changed, defaults)

    constructor(
        icon: ImageVector,
        label: String,
        description: String,
        modifier: Modifier,
        firstColor: Long,
        secondColor: Long,
        actionLabel: String,
        onClick: Function0<Unit>,
        changed: Int,
        defaults: Int
    ) : this(1, icon, label, description, actionLabel, onClick, modifier, firstColor, secondColor, changed, defaults)

    override fun invoke(
        composerArg: Any?,
        flagsArg: Any?
    ): Any? {
        val composer = composerArg as Composer
        val flags = flagsArg as Int
        // Only classId 0 yields the status tile. Every other value takes the onboarding row, whose
        // casts expect Strings in both detail and extra.
        return when (this.classId) {
            0 -> restartStatusTile(icon,
                label,
                detail as Shown,
                extra as TileStatus,
                onClick, modifier,
                firstColor, secondColor,
                changed, defaults, composer,
                flags)
            else -> restartOnboardingFeatureRow(icon,
                label,
                detail as String,
                modifier,
                firstColor, secondColor,
                extra as String,
                onClick, changed,
                defaults, composer,
                flags)
        }
    }
}
