package dev.landarex.ui.screens

import android.content.Context
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.screens.OnboardingLanguageStep

/**
 * Language-pick callback shared by the activation screen and the onboarding
 * language step; [classId] selects which of the two handlers runs.
 */
class ActivationScreenLambda6(
    val prefs: LanguagePrefs,
    val language: AppLanguage,
    val text: String,
    val context: Context,
    val classId: Int,
) : () -> Any? {
    /**
     * A classId of 0 runs the activation handler; every other value, not just 1, falls through to
     * the onboarding language step.
     */
    override fun invoke(): Any? =
        when (classId) {
            0 -> onActivationLanguagePicked(language, prefs, text, context)
            else -> OnboardingLanguageStep.onLanguagePicked(language, prefs, text, context)
        }
}
