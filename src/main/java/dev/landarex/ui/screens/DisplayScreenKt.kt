package dev.landarex.ui.screens

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.localCarColors
import dev.landarex.ui.theme.localCarMotion
import dev.landarex.ui.theme.localCarType

@Composable
private fun ClusterWindowPreview(
    widthPercent: Int,
    heightPercent: Int,
    acrossPercent: Int,
    downPercent: Int,
    zoomPercent: Int,
    caption: String,
    modifier: Modifier = Modifier,
) {
    val c = localCarColors.current
    val type = localCarType.current
    val motion = localCarMotion.current
    // The window and the zoom animate to the bound values; with motion off they snap.
    val spec: FiniteAnimationSpec<Float> =
        if (motion.enabled) motion.standard() else snap()
    // Percent becomes a fraction, so 100 is the full panel span and 50 is half of it.
    val width by animateFloatAsState(widthPercent / 100f, spec, label = "previewWidth")
    val height by animateFloatAsState(heightPercent / 100f, spec, label = "previewHeight")
    val across by animateFloatAsState(acrossPercent / 100f, spec, label = "previewAcross")
    val down by animateFloatAsState(downPercent / 100f, spec, label = "previewDown")
    val zoom by animateFloatAsState(zoomPercent / 100f, spec, label = "previewZoom")
    val road = c.primary

    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Canvas(
            Modifier
                .widthIn(max = PREVIEW_MAX_WIDTH)
                .weight(1f)
                .aspectRatio(2.8f),
        ) {
            val r = PREVIEW_RADIUS.toPx()
            // The cluster panel itself, on the card surface with a border.
            drawRoundRect(c.surfaceHigh, cornerRadius = CornerRadius(r, r))
            drawRoundRect(c.border, cornerRadius = CornerRadius(r, r), style = Stroke(PANEL_STROKE.toPx()))

            val inset = PREVIEW_INSET.toPx()
            // The inset is taken off both sides, so the window's full range stays inside the
            // panel's rounded corners.
            val panelW = size.width - inset * 2
            val panelH = size.height - inset * 2
            val boxW = panelW * width
            val boxH = panelH * height
            // across and down place the window within the slack left beside it: 0 puts it at the
            // left or top inset, 1 at the right or bottom. For example, with panelW 300, width 0.5
            // and across 0.5, boxW is 150 and boxX is 75 plus the inset.
            val boxX = (panelW - boxW) * across + inset
            val boxY = (panelH - boxH) * down + inset
            // With these constants r minus inset is negative (12dp minus 18dp), so the window
            // always takes the 2dp floor.
            val boxR = maxOf(r - inset, MIN_WINDOW_RADIUS.toPx())

            // The window itself, tinted.
            drawRoundRect(
                road.copy(alpha = 0.16f),
                topLeft = Offset(boxX, boxY),
                size = Size(boxW, boxH),
                cornerRadius = CornerRadius(boxR, boxR),
            )

            // Its internal scale: this grid is how zoom becomes visible.
            val step = GRID_STEP.toPx() * zoom
            var gx = boxX + step
            // Lines stop 2px short of the far edge and are inset 3px at each end, so none lands on
            // the window outline.
            while (gx < boxX + boxW - 2f) {
                drawLine(
                    road.copy(alpha = 0.22f),
                    Offset(gx, boxY + 3f),
                    Offset(gx, boxY + boxH - 3f),
                    strokeWidth = GRID_STROKE.toPx(),
                )
                gx += step
            }
            var gy = boxY + step
            while (gy < boxY + boxH - 2f) {
                drawLine(
                    road.copy(alpha = 0.22f),
                    Offset(boxX + 3f, gy),
                    Offset(boxX + boxW - 3f, gy),
                    strokeWidth = GRID_STROKE.toPx(),
                )
                gy += step
            }

            // A sample route, illustrative only.
            val x1 = boxX + boxW * 0.18f; val y1 = boxY + boxH * 0.78f
            val x2 = boxX + boxW * 0.55f; val y2 = boxY + boxH * 0.40f
            val x3 = boxX + boxW * 0.82f; val y3 = boxY + boxH * 0.30f
            drawLine(
                road,
                Offset(x1, y1),
                Offset(x2, y2),
                strokeWidth = ROUTE_STROKE.toPx(),
                pathEffect = PathEffect.cornerPathEffect(4f),
            )
            drawLine(road, Offset(x2, y2), Offset(x3, y3), strokeWidth = ROUTE_STROKE.toPx())

            // Outline last, drawn over the grid.
            drawRoundRect(
                road,
                topLeft = Offset(boxX, boxY),
                size = Size(boxW, boxH),
                cornerRadius = CornerRadius(boxR, boxR),
                style = Stroke(WINDOW_STROKE.toPx()),
            )
        }

        Spacer(Modifier.width(Space.gutter))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(caption, color = c.textPrimary, style = type.title)
            Text(
                stringResource(R.string.s_display_preview_caption),
                color = c.textSecondary,
                style = type.caption,
            )
        }
    }
}

private val PREVIEW_MAX_WIDTH = 380.dp
private val PREVIEW_RADIUS = 12.dp
private val PREVIEW_INSET = 18.dp
private val PANEL_STROKE = 1.dp
private val MIN_WINDOW_RADIUS = 2.dp
private val GRID_STEP = 14.dp
private val GRID_STROKE = 1.dp
private val ROUTE_STROKE = 2.dp
private val WINDOW_STROKE = 1.5.dp
