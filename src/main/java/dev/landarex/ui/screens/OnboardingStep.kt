package dev.landarex.ui.screens

import androidx.annotation.StringRes
import dev.landarex.R
import dev.landarex.core.energy.CapacitySource

/**
 * One page of the wizard.
 */
enum class OnboardingStep(@StringRes val label: Int) {
    /**
     * Declaration order matters: done() compares furthest against ordinal, so reordering entries
     * changes which pages count as passed.
     */
    LANGUAGE(R.string.s_onboard_step_language),
    PERMISSIONS(R.string.s_onboard_step_permissions),
    BACKGROUND(R.string.s_onboard_step_background),
    CAR(R.string.s_onboard_step_car),
    DONE(R.string.s_onboard_step_done);

    /**
     * Whether the user is already past this page.
     */
    fun done(
        source: CapacitySource,
        furthest: Int,
        storageGranted: Boolean,
        locationGranted: Boolean,
    ): Boolean = when (this) {
        // Passing this page is the act of choosing.
        LANGUAGE -> furthest > ordinal
        // Both are required; the step stays incomplete until storage AND location are both granted.
        PERMISSIONS -> storageGranted && locationGranted
        // Both conditions must hold: the user has moved past this page, and a capacity source
        // other than UNSET is set.
        CAR -> furthest > ordinal && source != CapacitySource.UNSET
        // Never reported as done.
        BACKGROUND, DONE -> false
    }

    /**
     * Entries keep declaration order, so with pathSteps the wizard runs LANGUAGE through DONE.
     */
    companion object {
        /**
         * The pages a user meets; without [pathSteps] the permissions and car pages are left out.
         */
        fun shown(pathSteps: Boolean): List<OnboardingStep> =
            if (pathSteps) entries else listOf(LANGUAGE, BACKGROUND, DONE)
    }
}
