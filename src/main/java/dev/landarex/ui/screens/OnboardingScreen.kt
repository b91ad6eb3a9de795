package dev.landarex.ui.screens

import androidx.compose.ui.unit.dp

private const val APPEARANCE_WEIGHT = 1.25f
/**
 * 24_000 ms makes one backdrop cycle 24 seconds.
 */
private const val BACKDROP_LOOP_MS = 24_000
private const val BACKDROP_STILL = 0.12f
private const val BADGE_DONE = 0.22f
private const val BADGE_UPCOMING = 0.34f
private const val BADGE_VISITED = 0.72f
private const val BRAND_OVER_NIGHT = 0.42f
private const val CAPACITY_DECIMALS = 1
private const val CHECK_DELAY_MS = 600L
private const val COMPLETE_HOLD_MS = 900L
private const val CURRENCY_MAX = 5
private const val FIELD_MAX = 8
private const val FOOT_ALPHA = 0.86f
private const val FULL_TURN = 360f
private const val GLOW_A_DARK = 0.30f
private const val GLOW_A_LIGHT = 0.24f
private const val GLOW_A_RADIUS = 0.46f
private const val GLOW_B_DARK = 0.22f
private const val GLOW_B_LIGHT = 0.55f
private const val GLOW_B_RADIUS = 0.42f
private const val INFO_ALPHA = 0.80f
private const val LAUNCH_WEIGHT = 0.85f
private const val LINE_AHEAD = 0.22f
private const val LINE_REACHED = 0.55f
/**
 * This can be const because the Manifest permission is itself a compile-time String constant.
 */
private const val LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION
private const val LOCKED_ALPHA = 0.5f
private const val MADE_BY_ALPHA = 0.70f
private const val PERMISSION_COUNT = 2
private const val PERMISSION_TINT_DARK = 0.14f
private const val PERMISSION_TINT_LIGHT = 0.10f
private const val PILL_DARK = 0.12f
private const val PILL_LIGHT = 0.18f
private const val PILL_RIM = 0.24f
private const val POP_DAMPING = 0.5f
private const val POP_STIFFNESS = 420f
private const val PRICE_DECIMALS = 2
private const val RING_BREATHE = 0.015f
private const val RING_CENTRE_X = 0.02f
private const val RING_CENTRE_Y = 1.04f
private const val RING_DARK = 0.06f
private const val RING_LIGHT = 0.08f
private const val SPIN_MS = 1100
private const val STEP_IN_DELAY_MS = 60
private const val STEP_OUT_MS = 200
private const val STEP_SLIDE_MS = 320
private const val STEP_SLIDE_PX = 60
private const val SUMMARY_WEIGHT = 1.15f
private const val TEXT_UPCOMING = 0.76f
private const val TEXT_VISITED = 0.92f
private const val TRIP_CHOICE_WEIGHT = 1.1f
/**
 * These three must stay distinct; if two share a value, those trip choices compare equal.
 */
private const val TRIP_CUSTOM = 2
private const val TRIP_DC = 1
private const val TRIP_HOME = 0
private const val WORKING_ARC = 0.3f

private val SHORT_HEIGHT = 760.dp

private val COMPACT_WIDTH = 1100.dp

private val BRAND_PANEL = 252.dp
private val BRAND_PANEL_COMPACT = 220.dp
private val GLASS_MAX_WIDTH = 1040.dp

/** Ring radii, innermost outward. */
private val RING_RADII = listOf(0.30f, 0.46f, 0.64f, 0.84f)
private val INFO_GLYPH = 18.dp

/** The brand lockup's row and mark sizes. */
private val LOCKUP_ROW = 52.dp
private val LOCKUP_MARK = 34.dp
private val STEP_ROW = 56.dp
private val STEP_GAP = 8.dp
/**
 * Follows LOCKUP_MARK, so step badges stay the size of the brand mark (34.dp).
 */
private val STEP_BADGE = LOCKUP_MARK

/** The step row's inner padding and the label's gap from the badge. */
private val STEP_ROW_PADDING = 12.dp
private val STEP_LABEL_GAP = 14.dp
private val STEP_CHECK = 20.dp
private val BADGE_RIM = 1.5.dp

/** Clearance keeping the step connector from kissing the badges. */
private val LINE_CLEARANCE = 5.dp
private val NEXT_MIN_WIDTH = 200.dp

private val LAUNCH_MIN_WIDTH = 260.dp
private val PERMISSION_ROW = 88.dp

/** The glyph medallion opening a permission row, and the glyph it frames. */
private val PERMISSION_MEDALLION = 40.dp
private val PERMISSION_GLYPH = 22.dp

/** Fixed width of a permission row's action. */
private val PERMISSION_ACTION_WIDTH = 232.dp

/** Start inset of the divider between permission rows. */
private val PERMISSION_DIVIDER_START = 76.dp
/**
 * Follows STEP_CHECK, so status glyphs match the step check at 20.dp.
 */
private val STATUS_GLYPH = STEP_CHECK
private val SUMMARY_DIVIDER_START = 70.dp
private val LAUNCH_RING = 176.dp
/**
 * Shares STEP_ROW_PADDING's 12.dp, so changing the step row's padding also changes this stroke
 * width.
 */
private val LAUNCH_STROKE = STEP_ROW_PADDING
/**
 * Tied to STEP_ROW, so this glyph matches a step row's height of 56.dp.
 */
private val WORKING_GLYPH = STEP_ROW
/**
 * Aliases PERMISSION_DIVIDER_START, so changing the permission divider's inset also resizes this
 * (76.dp at present).
 */
private val CHECK_SIZE = PERMISSION_DIVIDER_START
