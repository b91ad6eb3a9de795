/*
 * Holds the arguments of one of two icon-bearing composables and calls the matching restart
 * function when Compose re-invokes it with a composer and mask. The private classId picks the
 * target, and only the choice of public constructor sets it.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import dev.landarex.ui.screens.OnboardingPartsKt

/** Recomposition entry that re-invokes an icon composable with its captured arguments. */
class SettingPartsComposeLambda private constructor(private val classId: Int, private val title: String, private val icon: ImageVector, private val onClick: () -> Unit, private val modifier: Modifier, private val enabled: Boolean, private val changed: Int, private val defaults: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? =
        when (classId) {
            // Example: building with (title, icon, onClick, ...) sets classId 0 and lands here,
            // while building with (title, enabled, onClick, ...) sets 1 and reaches the onboarding
            // choice.
            0 -> SettingPartsKt.restartIconRow(title, icon, onClick, modifier, enabled, changed, defaults, p1 as Composer, p2 as Int)
            else -> OnboardingPartsKt.restartOnboardingChoice(title, icon, onClick, modifier, enabled, changed, defaults, p1 as Composer, p2 as Int)
        }
    constructor(title: String, icon: ImageVector, onClick: () -> Unit, modifier: Modifier, enabled: Boolean, changed: Int, defaults: Int) : this(0, title, icon, onClick, modifier, enabled, changed, defaults)
    /**
     * This constructor takes the same fields as the other and differs only in parameter order, so
     * swapping the icon and enabled arguments selects a different composable.
     */
    constructor(title: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier, icon: ImageVector, changed: Int, defaults: Int) : this(1, title, icon, onClick, modifier, enabled, changed, defaults)
}
