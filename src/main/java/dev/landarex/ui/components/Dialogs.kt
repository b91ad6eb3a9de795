/*
 * Builds two modal surfaces on Compose `Dialog`: a centred confirm or input card, and a
 * right-docked sheet that draws its own scrim. Both read colours and type from theme composition
 * locals. Both reach the host dialog window through the view's parent, cast to
 * `DialogWindowProvider`, inside a `SideEffect`. The card has a scrolling middle slot above a
 * fixed actions row. In the sheet, one `MutableTransitionState` drives the scrim fade and the
 * panel slide together. The sheet's window stays composed until its exit animation has finished.
 */
package dev.landarex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import android.view.WindowManager

import dev.landarex.R
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * Applied after the `widthIn` cap, so it takes 90% of the smaller of the available width and
 * `width`. With 800dp available, 560dp is capped first, giving a 504dp card; with 400dp available
 * it gives 360dp.
 */
private const val DIALOG_WIDTH_FRACTION = 0.90f
/**
 * Share of the container width the sheet may take. With a 600dp container and a 640dp `width`, the
 * result is min(640, 540) = 540dp, leaving a 60dp scrim strip.
 */
private const val SHEET_MAX_SHARE = 0.90f
/**
 * Alpha for the medallion's circular background, drawn in the accent colour.
 */
private const val MEDALLION_TINT = 0.14f

private val DIALOG_WIDTH: Dp = 560.dp
private val MEDALLION: Dp = 56.dp
private val MEDALLION_GLYPH: Dp = 28.dp
/**
 * The sheet's left corners use the same 28dp as the medallion glyph.
 */
private val SHEET_RADIUS: Dp = MEDALLION_GLYPH

/**
 * The confirm / input modal. A [Dialog] host whose window dim is set from the theme (stronger in
 * dark mode).
 *
 * It is content-sized within [width], capped at 90% of the available width; a [content] slot
 * scrolls when it grows and the [actions] row is never cut off. A [tint] colours the medallion
 * behind the [icon] and the icon itself, falling back to the bright primary colour.
 */
@Composable
fun CarDialog(
    title: String,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    body: String? = null,
    icon: ImageVector? = null,
    tint: Color? = null,
    width: Dp = DIALOG_WIDTH,
    actions: @Composable RowScope.() -> Unit,
    content: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val c = LocalCarColors.current
    val t = LocalCarType.current
    // A null `tint` falls back to `primaryBright`, for both the medallion fill and the icon.
    val accent = tint ?: c.primaryBright

    // `usePlatformDefaultWidth = false` drops the platform's default width so the card's own width
    // modifiers decide its size.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Dim the dialog window behind the card; a stronger dim in dark mode.
        val dialogView = LocalView.current
        // Runs after every successful composition, so a change of `c.dark` re-applies the dim. If
        // the parent is not a `DialogWindowProvider`, the safe cast yields null and nothing is
        // set.
        SideEffect {
            (dialogView.parent as? DialogWindowProvider)?.window?.setDimAmount(
                if (c.dark) 0.62f else 0.28f,
            )
        }
        // `fillMaxWidth` gives the card a fixed width from the trace above, while its height still
        // follows its children.
        Column(
            modifier
                .widthIn(max = width)
                .fillMaxWidth(DIALOG_WIDTH_FRACTION)
                .clip(CarShapes.sheet)
                .background(c.surfaceElevated, CarShapes.sheet)
                .border(1.dp, c.border, CarShapes.sheet)
                .padding(Space.wide),
        ) {
            // The medallion and its following spacer appear only with an icon, so icon-less
            // dialogs start at the title.
            if (icon != null) {
                Box(
                    Modifier
                        .size(MEDALLION)
                        .background(accent.copy(alpha = MEDALLION_TINT), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        icon,
                        contentDescription = null,
                        modifier = Modifier.size(MEDALLION_GLYPH),
                        tint = accent,
                    )
                }
                Spacer(Modifier.height(Space.gutter))
            }

            Text(title, color = c.textPrimary, style = t.title)
            if (body != null) {
                Spacer(Modifier.height(Space.snug))
                Text(body, color = c.textSecondary, style = t.body)
            }

            // `weight(1f, fill = false)` lets the slot take at most the height left after the
            // title and actions, without stretching when short. Taller content scrolls, keeping
            // the actions row on screen.
            if (content != null) {
                Spacer(Modifier.height(Space.gutter))
                Column(
                    Modifier
                        .weight(1f, fill = false)
                        .verticalScroll(rememberScrollState()),
                ) { content() }
            }

            // Actions sit at the end edge, `Space.snug` apart, in the order the caller emits them.
            Spacer(Modifier.height(Space.section))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Space.snug, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) { actions() }
        }
    }
}

/**
 * A right-docked sheet over a scrim. The scrim dismisses ([onDismissRequest]); the sheet holds a
 * title row (close [IconAction]) over a scrolling [content] body and an optional [actions] footer.
 * Width is capped by [width] and, on narrower displays, by a share of the container so a scrim
 * margin always remains; reduced motion snaps both phases.
 */
@Composable
fun CarSheet(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    title: String,
    width: Dp,
    modifier: Modifier = Modifier,
    actions: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Starts false so that the first `visible = true` animates in rather than appearing already
    // shown.
    val state = remember { MutableTransitionState(false) }
    // Set on every composition. `AnimatedVisibility` follows this target, and `currentState` lags
    // it until each animation ends.
    state.targetState = visible
    // Returns only when the sheet is hidden and idle, so no dialog window exists while closed.
    // During an exit, `currentState` stays true until the fade and slide finish, which keeps the
    // window alive for them.
    if (!state.currentState && !state.targetState && state.currentState == state.targetState && state.isIdle) return

    val c = LocalCarColors.current
    val t = LocalCarType.current
    val motion = LocalCarMotion.current

    // Outside clicks are off because the window fills the screen and the scrim handles taps.
    // `decorFitsSystemWindows = false` lets the window draw under the system bars, whose insets
    // the panel pads itself.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Full-screen, undimmed window without its own animations; the sheet draws its own scrim.
        val view = LocalView.current
        // Read during composition and used in the effect below; null when the parent is not a
        // `DialogWindowProvider`.
        val window = (view.parent as? DialogWindowProvider)?.window
        SideEffect {
            window?.let {
                // Zero dim because the scrim box supplies the darkening and fades with the sheet.
                it.setDimAmount(0f)
                // Turns off the platform window animation so only the Compose transitions play.
                it.setWindowAnimations(0)
                // `MATCH_PARENT` in both directions keeps the scrim covering the whole display.
                it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                // Lets the window extend past the screen's decor limits, so the scrim also covers
                // the system bar areas.
                it.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            }
        }

        // Supplies `maxWidth`, which the panel width below is clamped against.
        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The scrim shares `state` with the panel, so both enter and leave together. With
            // motion disabled the durations are 0 and both phases snap.
            AnimatedVisibility(
                state,
                enter = fadeIn(tween(if (motion.enabled) 280 else 0)),
                exit = fadeOut(tween(if (motion.enabled) 240 else 0)),
            ) {
                // Passing `indication = null` gives the scrim no ripple; any tap on it calls
                // `onDismissRequest`.
                val scrimSource = remember { MutableInteractionSource() }
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(c.scrim)
                        .clickable(interactionSource = scrimSource, indication = null, onClick = onDismissRequest),
                )
            }

            // Only the left corners are rounded, since the right edge meets the screen edge.
            val sheetShape = RoundedCornerShape(topStart = SHEET_RADIUS, bottomStart = SHEET_RADIUS)
            // The slide offset lambda returns the full width, so the panel starts and ends fully
            // off-screen to the right. Entry uses `motion.emphasised()`; exit uses a plain 280ms
            // tween.
            AnimatedVisibility(
                state,
                modifier = Modifier.align(Alignment.CenterEnd),
                enter = slideInHorizontally(if (motion.enabled) motion.emphasised() else tween(0)) { it } +
                    fadeIn(tween(if (motion.enabled) 280 else 0)),
                exit = slideOutHorizontally(tween(if (motion.enabled) 280 else 0)) { it } +
                    fadeOut(tween(if (motion.enabled) 280 else 0)),
            ) {
                // The width is the smaller of `width` and 90% of the container, after which the
                // background and border are drawn.
                Column(
                    modifier
                        .fillMaxHeight()
                        .width(min(width, maxWidth * SHEET_MAX_SHARE))
                        .clip(sheetShape)
                        .background(c.surfaceElevated, sheetShape)
                        .border(1.dp, c.border, sheetShape)
                        .windowInsetsPadding(WindowInsets.safeDrawing)
                        .padding(horizontal = Space.section, vertical = Space.gutter),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Weight 1 makes the title take the spare width, which pins the close
                        // button to the end.
                        Text(title, modifier = Modifier.weight(1f), color = c.textPrimary, style = t.title)
                        IconAction(CarIcons.close, stringResource(R.string.s_close), onDismissRequest)
                    }
                    Spacer(Modifier.height(Space.gutter))
                    // `fill = true` makes the body take all remaining height, so the actions
                    // footer sits at the bottom even when the content is short.
                    Column(Modifier.weight(1f, fill = true).verticalScroll(rememberScrollState())) { content() }
                    // Without actions, the body extends to the bottom padding.
                    if (actions != null) {
                        Spacer(Modifier.height(Space.gutter))
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(Space.snug, Alignment.End),
                            verticalAlignment = Alignment.CenterVertically,
                        ) { actions() }
                    }
                }
            }
        }
    }
}
