package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.cars.CarEntry
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.LaunchPhase
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// Used here, declared elsewhere in this screen:
//   @Composable private fun LaunchHero(phase: LaunchPhase, modifier: Modifier)
//   internal fun storageHeld(context: Context): Boolean

// Scale and fade of the check pop; the animatable is read inside the layer block.
private fun checkPopScale(animatable: Animatable<Float, AnimationVector1D>): Modifier =
    Modifier.graphicsLayer {
        scaleX = animatable.value
        scaleY = animatable.value
        // Only alpha is clamped to 0..1; scale keeps any overshoot of the animated value, so the
        // pop can grow past full size while staying fully opaque.
        alpha = animatable.value.coerceIn(0f, 1f)
    }

/**
 * Last onboarding step, showing a summary of the choices made; rows are dimmed until the launch is
 * ready.
 */
@Composable
internal fun ColumnScope.DoneStep(
    model: TripsViewModel,
    phase: LaunchPhase,
    entry: CarEntry?,
    capacityText: String,
    currency: String,
    ac: String,
    dc: String,
    tripMode: Int,
    custom: String,
    carSteps: Boolean,
    onStep: (Int) -> Unit,
) {
    val context = LocalContext.current
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val sayer = rememberSayer()
    val interactive = phase == LaunchPhase.READY
    // Counts the permissions held, from 0 to 2; storage held with location denied gives 1.
    val granted = listOf(storageHeld(context), model.hasLocationPermission()).count { it }
    // Language code of the first device locale, matched against AppLanguage tags below; null when
    // the list is empty.
    val systemLanguage = LocalConfiguration.current.locales[0]?.language
    // The saved choice wins; "system" falls back to the device language, then English.
    val language = LanguagePrefs(context).choice.takeIf { it != AppLanguage.SYSTEM }
        ?: AppLanguage.entries.firstOrNull { it.tag == systemLanguage }
        ?: AppLanguage.ENGLISH
    // Summary rows may only jump back to a step once the launch is ready.
    val go: (OnboardingStep) -> (() -> Unit)? = remember(interactive, onStep) {
        { target -> if (interactive) ({ onStep(target.ordinal) }) else null }
    }

    // Weight 1 lets the row fill the height left over in the parent column.
    Row(
        modifier = Modifier.weight(1f).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Space.wide),
        verticalAlignment = Alignment.Top,
    ) {
        // Weights 0.85 and 1.15 split the row width about 42.5% to 57.5%.
        LaunchHero(phase, Modifier.weight(0.85f).fillMaxHeight())
        Column(modifier = Modifier.weight(1.15f).fillMaxHeight()) {
            StepBody {
                Text(
                    stringResource(R.string.s_onboard_summary_title),
                    modifier = Modifier.padding(start = Space.hair, bottom = Space.snug),
                    color = colors.textPrimary,
                    style = type.titleSmall,
                )
                Panel(Modifier.fillMaxWidth(), Space.hair) {
                    // Null rows are dropped: car, capacity and price rows need carSteps, the
                    // custom row also needs a nonzero tripMode, while the permission count and
                    // language always show.
                    listOfNotNull(
                        entry?.toString()?.takeIf { carSteps },
                        capacityText.takeIf { carSteps },
                        "$ac · $dc $currency".takeIf { carSteps },
                        custom.takeIf { carSteps && tripMode != 0 },
                        granted.toString(),
                        language.tag,
                    ).forEach { line ->
                        Text(
                            line,
                            color = if (interactive) colors.textPrimary else colors.textSecondary,
                            style = type.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}
