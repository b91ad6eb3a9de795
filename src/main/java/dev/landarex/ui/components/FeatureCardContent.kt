package dev.landarex.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.ui.unit.Dp
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarMotion
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/** Minimum height of a feature card's header and switch column. */
internal val FEATURE_HEADER: Dp = 72.dp

/** Edge of the icon tile. */
internal val FEATURE_TILE: Dp = 44.dp

/** Corner radius of the icon tile. */
internal val FEATURE_TILE_RADIUS: Dp = 12.dp

/** The glyph inside the icon tile. */
internal val FEATURE_GLYPH: Dp = 24.dp

/** The box that centres the disclosure chevron. */
internal val FEATURE_CHEVRON_BOX: Dp = 40.dp

/** The disclosure chevron. */
internal val FEATURE_CHEVRON: Dp = 24.dp

/** Height of the divider before the switch column. */
internal val FEATURE_DIVIDER: Dp = 32.dp

/** Alpha of the lit icon tile's accent fill. */
private const val FEATURE_TILE_LIT = 0.22f

/**
 * A feature's card: an icon tile, the [title] and a [description] line (tinted [descriptionColor]),
 * a chevron that opens the [details] pane, and a switch column when both [enabled] and
 * [onEnabledChange] are given. The tile lights while the feature is [live]; without [live] it
 * follows [enabled].
 */
@Composable
fun FeatureCard(
    title: String,
    description: String,
    icon: ImageVector,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    live: Boolean? = null,
    descriptionColor: Color? = null,
    enabled: Boolean? = null,
    onEnabledChange: ((Boolean) -> Unit)? = null,
    toggleEnabled: Boolean = true,
    details: @Composable ColumnScope.() -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val lit = live ?: (enabled == true)
    val spec = tween<Color>(durationMillis = if (motion.enabled) CarMotion.STANDARD_MS else 0)
    val tileFill = animateColorAsState(
        if (lit) colors.primary.copy(alpha = FEATURE_TILE_LIT) else colors.surfaceHigh,
        spec,
        label = "featureTile",
    )
    val tileInk = animateColorAsState(
        if (lit) colors.primaryBright else colors.textSecondary,
        spec,
        label = "featureInk",
    )
    // The chevron turns over while the pane is open.
    val chevron = animateFloatAsState(
        if (expanded) 180f else 0f,
        tween(durationMillis = if (motion.enabled) CarMotion.STANDARD_MS else 0),
        label = "featureChevron",
    )
    BydCard(modifier = modifier.fillMaxWidth()) {
        FeatureCardContent(
            icon = icon,
            title = title,
            status = description,
            statusColor = descriptionColor,
            checked = enabled,
            onCheckedChange = onEnabledChange,
            switchEnabled = toggleEnabled,
            expanded = expanded,
            onExpandedChange = onExpandedChange,
            motion = motion,
            colors = colors,
            type = type,
            tileFill = tileFill,
            tileInk = tileInk,
            chevron = chevron,
            content = details,
        )
    }
}

/**
 * Body of a feature card: a header row with the icon tile, title and status and a disclosure
 * chevron, plus a switch column when both [checked] and [onCheckedChange] are given; below it
 * the pane with [content] that shows while [expanded].
 *
 * The tile colours and the chevron angle are passed as states so they are read here, where
 * they are drawn.
 */
@Composable
internal fun FeatureCardContent(
    icon: ImageVector,
    title: String,
    status: String,
    statusColor: Color?,
    checked: Boolean?,
    onCheckedChange: ((Boolean) -> Unit)?,
    switchEnabled: Boolean,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    motion: CarMotion,
    colors: CarColors,
    type: CarType,
    tileFill: State<Color>,
    tileInk: State<Color>,
    chevron: State<Float>,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Every region of this row has a FEATURE_HEADER minimum height, so the header and the
        // switch column give the same tap height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = FEATURE_HEADER),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping the header toggles the pane.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = FEATURE_HEADER)
                    .clickable(
                        onClickLabel = title,
                        role = Role.Button,
                        onClick = { onExpandedChange(!expanded) },
                    )
                    .padding(
                        start = Space.gutter,
                        end = Space.snug,
                        top = Space.snug,
                        bottom = Space.snug,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon tile is a FEATURE_TILE square with rounded corners, and its fill and
                // ink come from the passed states.
                Box(
                    modifier = Modifier
                        .size(FEATURE_TILE)
                        .background(tileFill.value, RoundedCornerShape(FEATURE_TILE_RADIUS)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The glyph is decorative; the header's click label already carries the title.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        tint = tileInk.value,
                        modifier = Modifier.size(FEATURE_GLYPH),
                    )
                }
                Spacer(Modifier.width(Space.gap))
                // Weight 1 gives the text the width left after the tile and the chevron box. Long
                // titles and statuses wrap to two lines and then ellipsize instead of pushing the
                // chevron out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(SETTING_TITLE_GAP),
                ) {
                    Text(
                        text = title,
                        color = colors.textPrimary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = type.titleSmall,
                    )
                    // A null statusColor falls back to textSecondary. Normal weight keeps the
                    // status lighter than the title.
                    Text(
                        text = status,
                        color = statusColor ?: colors.textSecondary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = type.label.copy(fontWeight = FontWeight.Normal),
                    )
                }
                // Fixed-size box that centres the chevron.
                Box(
                    modifier = Modifier.size(FEATURE_CHEVRON_BOX),
                    contentAlignment = Alignment.Center,
                ) {
                    // rotate takes degrees, so chevron holds an angle in degrees.
                    Icon(
                        imageVector = CarIcons.expandMore,
                        contentDescription = null,
                        tint = colors.textSecondary,
                        modifier = Modifier
                            .size(FEATURE_CHEVRON)
                            .rotate(chevron.value),
                    )
                }
            }
            // The switch column is drawn only when both checked and onCheckedChange are non-null.
            // Because both are parameters, the click lambda can use them without null checks.
            if (checked != null && onCheckedChange != null) {
                // A thin divider separates the header from the switch column.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(FEATURE_DIVIDER)
                        .background(colors.border),
                )
                // The whole column toggles the switch; the Switch itself takes no input.
                Box(
                    modifier = Modifier
                        .heightIn(min = FEATURE_HEADER)
                        .clickable(
                            enabled = switchEnabled,
                            role = Role.Switch,
                            onClick = { onCheckedChange(!checked) },
                        )
                        .padding(start = Space.gap, end = Space.gutter),
                    contentAlignment = Alignment.Center,
                ) {
                    // With onCheckedChange null the Switch only displays state, so the surrounding
                    // Box is the single tap target and announces the Switch role. Its enabled flag
                    // matches the Box's, so the disabled look and ignored taps always agree.
                    Switch(
                        checked = checked,
                        onCheckedChange = null,
                        enabled = switchEnabled,
                        colors = carSwitchColours(),
                    )
                }
            }
        }

        // The pane animates only when motion is enabled.
        val revealMs = if (motion.enabled) 280 else 0
        // With motion off every tween lasts 0 ms and the pane appears or disappears in a single
        // frame. With motion on, both reveal and collapse take 280 ms.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(
                animationSpec = tween(durationMillis = revealMs),
            ) + fadeIn(tween(durationMillis = revealMs)),
            exit = shrinkVertically(tween(durationMillis = revealMs)) +
                fadeOut(tween(durationMillis = if (motion.enabled) revealMs else 0)),
        ) {
            // Callers get a ColumnScope inset by gutter on the sides and bottom and by gap on top.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Space.gutter,
                        end = Space.gutter,
                        top = Space.gap,
                        bottom = Space.gutter,
                    ),
                content = content,
            )
        }
    }
}
