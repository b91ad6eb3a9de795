package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import dev.landarex.ui.theme.Space

/** Padding for one card. */
internal val CARD_INSET = PaddingValues(Space.section, Space.gutter, Space.section, Space.gutter)

private const val WORTH_SAYING = -3.0
private const val FULL = 100.0
private const val STRIP_MS = 400
private const val SKETCH_MS = 400
private const val HERO_SHARE = 1.25f
private const val SPEED_SAMPLES = 60
private val ROUTE_MIN = 140.dp
private val MENU_WIDTH = 240.dp
private val MENU_ELEVATION = 8.dp
private val HEADER_LINE_GAP = 2.dp
private val STOP_MEDALLION = 56.dp
private val STOP_GLYPH = 30.dp
private val GAUGE_HEIGHT = 14.dp
private val GAUGE_MIN_SLICE = 4.dp // smallest width a gauge slice is drawn at
private val GAUGE_OVERLAP = HEADER_LINE_GAP
internal val TIMELINE_HEIGHT = STOP_GLYPH
private const val HOURS_IN_DAY = 24f
internal val TIMELINE_INSET = 5.dp
internal val TIMELINE_RADIUS = 6.dp
/**
 * This and TIMELINE_MIN both follow GAUGE_MIN_SLICE (4.dp), so resizing the gauge slice resizes
 * both.
 */
internal val TIMELINE_BAR_RADIUS = GAUGE_MIN_SLICE
internal val TIMELINE_MIN = TIMELINE_BAR_RADIUS
private val NO_ROUTE_MEDALLION = STOP_MEDALLION
private val NO_ROUTE_GLYPH = 28.dp
private val LEGEND_DOT = MENU_ELEVATION
/**
 * Follows NO_ROUTE_GLYPH, giving 28.dp.
 */
private val STRIP_HEIGHT = NO_ROUTE_GLYPH
private val STRIP_GAP = TIMELINE_RADIUS
private const val SPEED_STRIP_MIN = 4
/**
 * 10 × 60,000 = 600,000 ms.
 */
private const val RATE_FLOOR_MS = 10 * 60_000L // ten minutes
private const val LIST_JOIN = ", "
private const val SWEEP_MS = 1_400
private const val SKETCH_EPSILON = 1e-9
private const val MILLIS_PER_HOUR = 3_600_000.0
/**
 * Computed as 1,440 × 60,000f = 86,400,000, which a Float holds exactly.
 */
private const val DAY_MS = 24 * 60 * 60_000f // a full day in milliseconds
/**
 * Follows STOP_MEDALLION through NO_ROUTE_MEDALLION, giving 56.dp.
 */
private val SKETCH_STREET_STEP = NO_ROUTE_MEDALLION
private val SKETCH_PAD = 40.dp
private const val GROUND_DOT_ALPHA = 0.6f
private val GROUND_STEP = 24.dp
private val GROUND_DOT = 1.2.dp
private const val PULSE_UP_MS = 140
private const val PULSE_DOWN_MS = 220
private const val PULSE_DELAY_MS = 200L
private const val PULSE_SCALE = 1.1f
private const val TRACK_SHADOW_LIGHT = 0.25f
private const val TRACK_SHADOW_DARK = 0.55f
private const val STOP_TINT_LIGHT = 0.10f
private const val STOP_TINT_DARK = 0.16f
private const val TIMELINE_DIM = 0.55f
private const val GAUGE_FILL_ALPHA = 0.85f
private const val GAUGE_GAIN_ALPHA = 0.9f
private const val GAUGE_LOSS_ALPHA = 0.55f
/**
 * Long copy of MILLIS_PER_HOUR; keep the two at 3,600,000.
 */
private const val MILLIS_PER_HOUR_LONG = 3_600_000L
internal val NARROW_GRID = 360.dp
