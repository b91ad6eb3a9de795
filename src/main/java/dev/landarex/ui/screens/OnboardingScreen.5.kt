package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode

// Button row under the step body: "previous" (except on the first step), then
// either "next" or, on the last step, "launch". Hidden entirely while working.
@Composable
private fun Footer(
    modifier: Modifier,
    step: OnboardingStep,
    working: Boolean,
    nextEnabled: Boolean,
    launchEnabled: Boolean,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onLaunch: () -> Unit,
) {
    Row(
        modifier.fillMaxWidth().heightIn(min = LocalCarDimens.current.primaryAction),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Row keeps its minimum height even when nothing is drawn in it, so hiding the buttons
        // while working does not shift the content above.
        if (!working) {
            if (step != OnboardingStep.LANGUAGE) {
                GhostButton(
                    stringResource(R.string.s_onboard_previous),
                    onBack,
                    icon = CarIcons.Back,
                    size = ButtonSize.Large,
                )
            }
            // The weighted spacer pushes the primary button to the right edge, including on the
            // first step where no "previous" button precedes it.
            Spacer(Modifier.weight(1f))
            if (step == OnboardingStep.DONE) {
                PrimaryButton(
                    stringResource(R.string.s_onboard_launch),
                    onLaunch,
                    Modifier.widthIn(min = LAUNCH_MIN_WIDTH),
                    CarIcons.Bolt,
                    launchEnabled,
                )
            } else {
                PrimaryButton(
                    stringResource(R.string.s_onboard_next),
                    onNext,
                    Modifier.widthIn(min = NEXT_MIN_WIDTH),
                    enabled = nextEnabled,
                )
            }
        }
    }
}

@Composable
private fun ColumnScope.LanguageStep(
    mode: ThemeMode,
    onLanguageChange: (AppLanguage) -> Unit,
    compact: Boolean,
) {
    val context = LocalContext.current
    // remember keeps one LanguagePrefs instance across recompositions instead of building a new
    // one each frame.
    val prefs = remember { LanguagePrefs(context) }
    // A null first locale matches no entry's tag, so the fallback below goes to English.
    val currentLanguage =
        LocalConfiguration.current.locales[0]?.language
    // Saved choice, else the language matching the system locale, else English.
    val effectiveChoice = prefs.choice.takeIf { it != AppLanguage.SYSTEM }
        ?: AppLanguage.entries.firstOrNull { it.tag == currentLanguage }
        ?: AppLanguage.ENGLISH

    StepHeader(
        stringResource(R.string.s_onboard_welcome_title),
        stringResource(R.string.s_onboard_language_subtitle),
        compact,
    )
    StepBody {
        SettingSection(stringResource(R.string.s_language)) {
            LanguageTile(
                selected = effectiveChoice == AppLanguage.SYSTEM,
                title = stringResource(AppLanguage.SYSTEM.labelRes),
                tag = AppLanguage.SYSTEM.tag,
                compact = compact,
                previewColor = null,
                previewText = null,
                previewBorder = null,
                onClick = {
                    prefs.choice = AppLanguage.SYSTEM
                    LanguagePrefs.apply(AppLanguage.SYSTEM)
                },
            )
            AppLanguage.entries.filterNot { it == AppLanguage.SYSTEM }.forEach { language ->
                val tag = language.tag ?: return@forEach
                // Non-system tiles preview their label in the current theme's background and text
                // colours. The system tile passes nulls and gets no preview.
                LanguageTile(
                    selected = effectiveChoice == language,
                    title = stringResource(language.labelRes),
                    tag = tag,
                    compact = compact,
                    previewColor = mode.bg,
                    previewText = mode.textPrimary,
                    previewBorder = mode.textSecondary.copy(alpha = 0.72f),
                    onClick = {
                        prefs.choice = language
                        LanguagePrefs.apply(language)
                        onLanguageChange(language)
                    },
                )
            }
        }
    }
}

@Composable
private fun LaunchHero(phase: LaunchPhase, modifier: Modifier) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    // Only SAVING and IMPORTING count as working. Every other phase shows the full ring with the
    // check.
    val isWorking = phase == LaunchPhase.SAVING || phase == LaunchPhase.IMPORTING
    Column(modifier, verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
        // One ring slot: a spinner while working; otherwise a full ring with a
        // check inside it.
        Box(Modifier.size(LAUNCH_RING), contentAlignment = Alignment.Center) {
            // The flag tells WorkingRing whether the phase is IMPORTING rather than SAVING.
            if (isWorking) WorkingRing(phase == LaunchPhase.IMPORTING)
            else {
                MetricRing(
                    progress = 1f,
                    size = LAUNCH_RING,
                    strokeWidth = LAUNCH_STROKE,
                    color = colors.primary,
                    animate = true,
                )
                // Drawn after the ring in the same centred box, so the check sits inside the ring.
                CheckPop(phase)
            }
        }
        Spacer(Modifier.height(Space.wide))
        Text(
            stringResource(
                when (phase) {
                    // Heading per phase. Any phase other than these three falls back to the ready
                    // title.
                    LaunchPhase.SAVING -> R.string.s_onboard_saving
                    LaunchPhase.IMPORTING -> R.string.s_onboard_importing
                    LaunchPhase.DONE -> R.string.s_onboard_complete
                    else -> R.string.s_onboard_ready_title
                }
            ),
            color = colors.textPrimary,
            maxLines = 3,
            style = type.headline,
        )
        Spacer(Modifier.height(Space.tight))
        Text(
            stringResource(
                when (phase) {
                    // SAVING and IMPORTING share one subtitle, and only DONE uses the success
                    // colour and strong body style.
                    LaunchPhase.DONE -> R.string.s_onboard_recording_now
                    LaunchPhase.SAVING, LaunchPhase.IMPORTING -> R.string.s_onboard_keep_on
                    else -> R.string.s_onboard_ready_subtitle
                }
            ),
            color = if (phase == LaunchPhase.DONE) colors.success else colors.textSecondary,
            style = if (phase == LaunchPhase.DONE) type.bodyStrong else type.body,
        )
    }
}

/**
 * Minimum widths keep the primary buttons from shrinking to their label. The launch button is the
 * wider of the two.
 */
private val NEXT_MIN_WIDTH = 200.dp
private val LAUNCH_MIN_WIDTH = 260.dp
/**
 * One value sizes both the ring slot and the ring drawn in it, so the check stays centred.
 */
private val LAUNCH_RING = 72.dp
private val LAUNCH_STROKE = 5.dp
