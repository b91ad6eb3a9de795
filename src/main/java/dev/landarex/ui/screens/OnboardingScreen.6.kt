package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/** One permission row: icon medallion + title/subtitle + an Allow/granted status + an optional Allow button. */
@Composable
private fun PermissionRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    granted: Boolean,
    required: Boolean,
    onAllow: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val shapes = CarShapes
    val space = Space

    val tint = if (granted) colors.success else colors.primaryBright
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = PERMISSION_ROW)
            .padding(horizontal = space.gutter, vertical = space.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(PERMISSION_MEDALLION)
                .background(tint.copy(alpha = if (colors.dark) 0.14f else 0.10f), shapes.chip),
            contentAlignment = Alignment.Center,
        ) {
            // Decorative only; the title text beside it carries the meaning.
            Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(PERMISSION_GLYPH))
        }
        Spacer(Modifier.width(space.gap))
        // Takes all width left between the medallion and the fixed-width action column, so
        // subtitles wrap rather than push the action column.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A weight without fill lets a long title shrink and wrap so the pill stays on
                // screen, while a short title keeps the pill right beside it.
                Text(
                    title,
                    style = type.bodyStrong,
                    color = colors.textPrimary,
                    maxLines = 2,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The pill appears only on required rows and has no effect on the action.
                if (required) {
                    Spacer(Modifier.width(space.tight))
                    ValuePill(
                        stringResource(R.string.s_onboard_recommended),
                        tint = colors.primaryBright,
                    )
                }
            }
            Text(
                subtitle,
                style = type.label.copy(fontWeight = FontWeight.Normal),
                color = colors.textSecondary,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.width(space.gutter))
        // Status + allow action column.
        Column(
            modifier = Modifier.width(PERMISSION_ACTION_WIDTH),
            verticalArrangement = Arrangement.spacedBy(space.tight),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(start = space.hair),
            ) {
                // Granted takes precedence over required, so a granted required permission shows
                // success; only a missing required one is flagged with the warning colour.
                val statusTint = when {
                    granted -> colors.success
                    required -> colors.warning
                    else -> colors.textSecondary
                }
                Icon(
                    if (granted) CarIcons.granted else CarIcons.notGranted,
                    contentDescription = null,
                    tint = statusTint,
                    modifier = Modifier.size(STATUS_GLYPH),
                )
                Spacer(Modifier.width(space.tight))
                Text(
                    stringResource(if (granted) R.string.s_onboard_allowed else R.string.s_onboard_not_allowed),
                    style = type.label.copy(fontWeight = FontWeight.SemiBold),
                    color = statusTint,
                    maxLines = 1,
                )
            }
            // The button is dropped once granted, but the column keeps its fixed width, so granted
            // and pending rows stay aligned.
            if (!granted) {
                SecondaryButton(
                    label = stringResource(R.string.s_onboard_allow),
                    onClick = onAllow,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
