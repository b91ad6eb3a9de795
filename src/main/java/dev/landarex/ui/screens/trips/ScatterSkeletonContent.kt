package dev.landarex.ui.screens.trips

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import dev.landarex.ui.components.Skeleton
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.Space

/** Scatter placeholder: key chips + chart grid + dot cloud. */
internal class ScatterSkeletonContent(private val colors: CarColors) : @Suppress("ComposableLambdaParameterNaming") @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.fillMaxSize().padding(Space.gutter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(Space.gutter), verticalAlignment = Alignment.Top) {
                repeat(4) {
                    Skeleton(
                        Modifier
                            .width(76.dp)
                            .height(16.dp)
                            .scatterSkeletonEdge(colors, CircleShape),
                        shape = CircleShape,
                    )
                }
            }
            Spacer(Modifier.height(Space.gap))
            // weight(1f) gives the chart all the height left after the chip row and spacer.
            Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.TopStart) {
                Canvas(Modifier.fillMaxSize()) {
                    val padL = 36.dp.toPx()
                    val padB = 40.dp.toPx()
                    val padT = 24.dp.toPx()
                    val plotL = padL
                    val plotH = size.height - padB - padT
                    val steps = 4
                    // The inclusive range draws steps+1 = 5 lines, covering both the top and
                    // bottom edges of the plot.
                    for (s in 0..steps) {
                        val y = padT + plotH * s / steps.toFloat()
                        drawLine(colors.chartGrid, Offset(plotL, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
                    }
                    val n = 28
                    for (i in 0 until n) {
                        // Deterministic pseudo-random spread along a falling curve
                        val us01 = (i * 37 % n) / n.toFloat()
                        // Because 37 and 28 share no factor, i*37 % 28 visits each value 0..27
                        // exactly once, so every dot gets its own x slot. For example, i=1 gives
                        // 9/28 ≈ 0.32.
                        val t = 1f - us01
                        // Falls from 0.70 at us01=0 to about 0.35 near us01=1, so dots drop left
                        // to right.
                        val k = 0.35f + 0.35f * t * t
                        // Ranges from -0.10 to +0.10, so wN stays within 0.25..0.80 and every dot
                        // lands inside the plot.
                        val jitter = ((i * 53 % 11) - 5) * 0.02f
                        val wN = k + jitter
                        // Keeps dots 4% clear of each horizontal plot edge.
                        val x = plotL + (0.04f + 0.92f * us01) * (size.width - plotL)
                        val y = padT + (1f - wN) * plotH
                        // Radius is in dp and is scaled by density below. Every fourth dot is
                        // larger.
                        val r = if (i % 4 == 0) 6.5f else 4.5f
                        drawCircle(color = colors.surfaceHigh, radius = r * density, center = Offset(x, y))
                        if (!colors.dark) {
                            drawCircle(
                                color = colors.border,
                                radius = r * density,
                                center = Offset(x, y),
                                style = Stroke(width = 1.dp.toPx()),
                            )
                        }
                    }
                }
            }
        }
    }
}
