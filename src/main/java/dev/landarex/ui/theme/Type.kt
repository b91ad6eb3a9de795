/*
 * Builds the app's text styles from one bundled font family in four weights. Every role in the car
 * type scale comes from style, so all roles share that family and tabular digits and differ only
 * in size, line height, weight and letter spacing. LocalCarType hands the scale to composables as
 * a static composition local that defaults to CarTypeScale. materialTypography maps fifteen
 * Material slots onto these roles, so Material components draw with the same styles, and several
 * slots reuse one role: displayLarge and displayMedium both get display.
 */
package dev.landarex.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import dev.landarex.R

/** OpenType `tnum`: digits keep a fixed width, so numbers that change stay still. */
private const val TABULAR = "tnum"

/**
 * The one typeface: Noto Sans Armenian, in four weights bundled as font resources.
 */
val ArmenianSans: FontFamily = FontFamily(
    Font(R.font.noto_sans_armenian_regular, FontWeight.Normal),
    Font(R.font.noto_sans_armenian_medium, FontWeight.Medium),
    Font(R.font.noto_sans_armenian_semibold, FontWeight.SemiBold),
    Font(R.font.noto_sans_armenian_bold, FontWeight.Bold),
)

/** The car type scale. */
val CarTypeScale: CarType = CarType(
    display = style(64, 68, FontWeight.Bold, letterSpacing = (-1.5f)),
    headline = style(32, 38, FontWeight.SemiBold, letterSpacing = (-0.5f)),
    title = style(22, 28, FontWeight.SemiBold),
    titleSmall = style(18, 24, FontWeight.SemiBold),
    body = style(16, 22, FontWeight.Normal),
    bodyStrong = style(16, 22, FontWeight.Medium),
    caption = style(14, 18, FontWeight.Medium),
    label = style(13, 16, FontWeight.Medium, letterSpacing = 0.2f),
    overline = style(12, 16, FontWeight.SemiBold, letterSpacing = 1.2f),
    overlineArmenian = style(14, 18, FontWeight.SemiBold),
)

/** Provides the car type scale to the composition. */
val LocalCarType: ProvidableCompositionLocal<CarType> = staticCompositionLocalOf { CarTypeScale }

/**
 * Takes plain numbers and converts each to sp. For example, style(16, 22, FontWeight.Normal) gives
 * 16.sp text on a 22.sp line with letter spacing 0. A negative letterSpacing tightens glyphs:
 * display uses -1.5f. Every result carries TABULAR, so digits keep one width.
 */
private fun style(
    size: Int,
    line: Int,
    weight: FontWeight,
    letterSpacing: Float = 0f,
) = TextStyle(
    fontFamily = ArmenianSans,
    fontFeatureSettings = TABULAR,
    fontSize = size.sp,
    lineHeight = line.sp,
    fontWeight = weight,
    letterSpacing = letterSpacing.sp,
)

/** Every Material style slot mapped onto the car roles. */
fun materialTypography(type: CarType) = Typography(
    displayLarge = type.display,
    displayMedium = type.display,
    displaySmall = type.headline,
    headlineLarge = type.headline,
    headlineMedium = type.headline,
    headlineSmall = type.title,
    titleLarge = type.title,
    titleMedium = type.titleSmall,
    titleSmall = type.bodyStrong,
    bodyLarge = type.bodyStrong,
    bodyMedium = type.body,
    bodySmall = type.caption,
    labelLarge = type.label,
    labelMedium = type.label,
    labelSmall = type.caption,
)
