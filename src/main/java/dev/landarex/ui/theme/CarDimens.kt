package dev.landarex.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Fixed layout units for the car-control chrome, in one immutable bundle (mirrors [CarColors]'
 * read-only shape), grouped by role and with the rail breakpoint derived from the window width.
 *
 * Geometry only: colours are [CarColors] and text styles [Typography]. Spacing is composed out
 * of [Space]; the flat `dp` values below (a 56 dp row, the 64 dp masthead) are not on that ladder.
 */
data class CarDimens(
    /** Fully-extended sidebar rail width — room for icon, label and sublabel. */
    val railExpanded: Dp = 256.dp,
    /** Collapsed icon-only sidebar rail width. */
    val railCollapsed: Dp = 96.dp,
    /** Main navigation row height. */
    val railRow: Dp = 56.dp,
    /** The brand zone row height inside the sidebar. */
    val railBrand: Dp = 64.dp,
    /** Brand-mark tile edge, inside [railBrand]'s zone. */
    val railMark: Dp = 40.dp,
    /** Active-row indicator bar; inactive rows reserve the same width so labels stay aligned. */
    val railIndicatorBar: Dp = 4.dp,
    /** Minimum height of an interactive row. */
    val touchTarget: Dp = 56.dp,
    /** The primary call to action's height. */
    val primaryAction: Dp = 64.dp,
    /** The masthead height. */
    val headerHeight: Dp = 64.dp,
    /** Outer screen padding — an alias onto a ladder step so the dashboards name the role they mean. */
    val screenPadding: Dp = Space.section,
    /** Inset inside cards/panels. */
    val cardPadding: Dp = Space.gutter,
    /** The default gap between sibling elements. */
    val gap: Dp = Space.gap,
    /** The gutter between column-laid-out content blocks. */
    val gutter: Dp = Space.gutter,
    /** A small gap inside a block. */
    val tightGap: Dp = Space.tight,
    /** Width of a scroll region's fade mask. */
    val fadeEdge: Dp = Space.wide,
    val windowWidth: Dp = 1280.dp,
) {
    /** Whether the window is wide enough for the expanded rail. */
    val railFitsExpanded: Boolean
        get() = windowWidth >= EXPANDED_RAIL_FLOOR

    /** One column's width when [columns] content blocks line a [totalWidth] content width, gutters between. */
    fun contentColumns(totalWidth: Dp, columns: Int): Dp =
        (totalWidth - this.screenPadding * 2 - gutter * (columns - 1)) / columns

    /**
     * Breakpoints compare against windowWidth with >=, so a window exactly 1100 dp wide gets the
     * expanded rail. The default 1280 dp width clears both floors, while a 1150 dp window gets the
     * expanded rail yet stays below the wide-padding floor.
     */
    companion object {
        /** Narrowest window width that gets the expanded rail. */
        val EXPANDED_RAIL_FLOOR = 1100.dp

        /** Window width from which the wide padding applies. */
        val WIDE_PADDING_FLOOR = 1200.dp
    }
}
