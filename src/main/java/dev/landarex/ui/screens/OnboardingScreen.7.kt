package dev.landarex.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.present.Units
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.components.MetricRing
import dev.landarex.ui.components.rememberAmbient
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LightPalette
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import java.util.Locale

/** Onboarding-only sizing tokens. */
private val STEP_ROW = 54.dp
private val STEP_BADGE = 24.dp
private val STEP_ROW_PADDING = 10.dp
private val STEP_LABEL_GAP = 10.dp
private val STEP_CHECK = 14.dp
/**
 * BADGE_RIM is the stroke width for the outlined OPTIONAL and LOCKED badges.
 */
private val BADGE_RIM = 1.5.dp
private val SUMMARY_DIVIDER_START = 36.dp
private val LAUNCH_RING = 88.dp
private val LAUNCH_STROKE = 6.dp
private val WORKING_GLYPH = 30.dp

/**
 * One row of the setup checklist: a marker badge and the step label.
 * The badge shows the step number, or a check for [StepMark.DONE].
 */
@Composable
private fun StepListItem(
    ordinal: Int,
    label: String,
    mark: StepMark,
    top: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val carType = LocalCarType.current
    val interaction = remember { MutableInteractionSource() }
    // The row takes taps only while top is true. When top is false, clicks and the ripple are
    // disabled.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(STEP_ROW)
            .clickable(
                interactionSource = interaction,
                indication = ripple(color = colors.onPrimary),
                enabled = top,
                role = Role.Tab,
                onClick = onClick,
            )
            .padding(horizontal = STEP_ROW_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(STEP_BADGE)
                .then(
                    when (mark) {
                        // Badge styles run from strongest to faintest. CURRENT is solid, DONE is a
                        // 22% fill, OPTIONAL is a 72% rim and LOCKED is a 34% rim.
                        StepMark.CURRENT -> Modifier.background(colors.onPrimary, CircleShape)
                        StepMark.DONE -> Modifier.background(
                            colors.onPrimary.copy(alpha = 0.22f),
                            CircleShape,
                        )
                        StepMark.OPTIONAL -> Modifier.border(
                            BADGE_RIM,
                            colors.onPrimary.copy(alpha = 0.72f),
                            CircleShape,
                        )
                        StepMark.LOCKED -> Modifier.border(
                            BADGE_RIM,
                            colors.onPrimary.copy(alpha = 0.34f),
                            CircleShape,
                        )
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // DONE badges replace the number with a check. The icon has no content description, so
            // the label text carries the meaning.
            if (mark == StepMark.DONE) {
                Icon(
                    imageVector = CarIcons.check,
                    contentDescription = null,
                    tint = colors.onPrimary,
                    modifier = Modifier.size(STEP_CHECK),
                )
            } else {
                Text(
                    text = "$ordinal",
                    color = when (mark) {
                        // The numeral on the filled CURRENT badge uses the fixed light palette's
                        // primaryBright, not a color from the current theme.
                        StepMark.CURRENT -> LightPalette.primaryBright
                        // LOCKED numerals use the same 76% alpha as the LOCKED label.
                        StepMark.LOCKED -> colors.onPrimary.copy(alpha = 0.76f)
                        else -> colors.onPrimary
                    },
                    style = carType.label.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Spacer(modifier = Modifier.width(STEP_LABEL_GAP))
        // The label wraps to at most two lines and then ends in an ellipsis, within the fixed 54dp
        // row height.
        Text(
            text = label,
            style = carType.bodyStrong.copy(
                fontWeight = if (mark == StepMark.CURRENT) FontWeight.SemiBold else FontWeight.Medium,
            ),
            color = when (mark) {
                // Label emphasis follows the badge. CURRENT is full color, OPTIONAL and DONE are
                // 92%, and LOCKED is 76%.
                StepMark.CURRENT -> colors.onPrimary
                StepMark.OPTIONAL, StepMark.DONE -> colors.onPrimary.copy(alpha = 0.92f)
                StepMark.LOCKED -> colors.onPrimary.copy(alpha = 0.76f)
            },
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** A hairline between the summary rows, inset from the start. */
@Composable
private fun SummaryDivider() {
    HorizontalDivider(
        color = LocalCarColors.current.divider,
        modifier = Modifier.padding(start = SUMMARY_DIVIDER_START),
    )
}

/** The working state's ring: an arc spinning around an import or save glyph, still when ambient motion is off. */
@Composable
private fun WorkingRing(importing: Boolean) {
    val colors = LocalCarColors.current
    // The infinite transition is created only while ambient motion is on. Otherwise the sweep
    // stays at 0f and the arc is drawn at a fixed angle.
    val sweep = if (rememberAmbient()) {
        rememberInfiniteTransition(label = "launchSpin").animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(1_100, easing = LinearEasing)),
            label = "spin",
        ).value
    } else {
        0f
    }
    Box(
        modifier = Modifier.size(LAUNCH_RING),
        contentAlignment = Alignment.Center,
    ) {
        // The arc covers 30% of the circle. Rotating it via graphicsLayer turns the whole drawn
        // ring, one full 360° turn every 1,100 ms at constant speed, since the easing is linear.
        MetricRing(
            fraction = 0.3f,
            modifier = Modifier.graphicsLayer { rotationZ = sweep },
            size = LAUNCH_RING,
            strokeWidth = LAUNCH_STROKE,
            color = colors.energy,
            showEndDot = true,
        )
        // The centre glyph shows import while importing and save otherwise. It is decorative, with
        // no content description.
        Icon(
            imageVector = if (importing) CarIcons.import else CarIcons.save,
            contentDescription = null,
            tint = colors.energy,
            modifier = Modifier.size(WORKING_GLYPH),
        )
    }
}

/** Capacity readout: no decimals for whole numbers, one decimal otherwise. */
private fun capacityOf(kwh: Double, locale: Locale): String =
    Units.fixed(kwh, if (kwh % 1.0 == 0.0) 0 else 1, locale)

/** Per-language welcome greeting string resource. */
private fun greetingOf(language: AppLanguage): Int = when (language) {
    // Every language other than Russian and Armenian falls back to the English greeting.
    AppLanguage.RUSSIAN -> R.string.s_language_greeting_russian
    AppLanguage.ARMENIAN -> R.string.s_language_greeting_armenian
    else -> R.string.s_language_greeting_english
}

/** Parses a kWh entry tolerantly; `null` for anything that is not a non-negative number. */
private fun String.number(): Double? =
    trim().replace(',', '.').toDoubleOrNull()?.takeIf { it >= 0.0 }

/** Strips non-numeric input and bounds the entry field to 8 characters. */
private fun String.numeric(): String =
    filter { it.isDigit() || it == '.' || it == ',' }.take(8)
