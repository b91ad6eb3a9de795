/*
 * Adapts two onboarding composables to a two-argument function object: invoke casts its arguments
 * to a Composer and an Int and passes them, with the stored constructor values, to the part that
 * classId selects.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/** Dispatches to one of two onboarding lambdas, chosen by [classId]. */
class OnboardingLambda(
    private val first: String,
    private val second: String,
    private val enabled: Boolean,
    private val content: @Composable () -> Unit,
    private val padA: Int,
    private val padB: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * classId 0 picks onboardingPartOne, and any other value, negative ones included, goes to
     * onboardingPartTwo. Either cast throws if a is not a Composer or b is not an Int.
     */
    override fun invoke(a: Any?, b: Any?): Any? = when (classId) {
        0 -> onboardingPartOne(
            first,
            second,
            enabled,
            content,
            padA,
            padB,
            a as Composer,
            b as Int,
        )

        else -> onboardingPartTwo(
            first,
            second,
            enabled,
            content,
            padA,
            padB,
            a as Composer,
            b as Int,
        )
    }
}
