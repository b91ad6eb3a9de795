package dev.landarex.ui.screens

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.localCarColors
import dev.landarex.ui.theme.localCarMotion

/**
 * Vertical list of onboarding steps with a highlight pill behind the current row and a
 * connector line between the step badges.
 */
@Composable
private fun StepList(
    steps: List<OnboardingStep>,
    currentIdx: Int,
    lastVisited: Int,
    isDone: (OnboardingStep) -> Boolean,
    success: Boolean,
    onStepClick: (Int) -> Unit,
) {
    val c = localCarColors.current
    val motion = localCarMotion.current
    val onPrimary = c.onPrimary

    // The highlight pill slides to the current row; each row takes STEP_ROW plus the
    // STEP_GAP between rows.
    val pillTargetDp = (currentIdx * (STEP_ROW + STEP_GAP)).dp
    // With motion disabled, tween(0) makes the pill jump straight to the new row.
    val pillOffsetDp by animateDpAsState(
        targetValue = pillTargetDp,
        animationSpec = if (motion.enabled) motion.emphasised() else tween(0),
        label = "stepPill",
    )

    // Connector segments up to the last visited step use the stronger colour.
    val connectorFilled = onPrimary.copy(alpha = 0.55f)
    val connectorEmpty = onPrimary.copy(alpha = 0.22f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            // The whole list is dimmed once onboarding has finished.
            .graphicsLayer { alpha = if (success) 0.5f else 1f }
            // Connector runs between badge centres. The column is left-aligned, so badge
            // centre x is STEP_ROW_PADDING + STEP_BADGE / 2 in every row; segment i runs from
            // just below badge i-1 to just above badge i, leaving LINE_CLEARANCE on either side.
            .drawBehind {
                val cx = (STEP_ROW_PADDING + STEP_BADGE / 2f).dp.toPx()
                val pitch = (STEP_ROW + STEP_GAP).dp.toPx()
                val halfRow = STEP_ROW.dp.toPx() / 2f
                val clearance = (STEP_BADGE / 2f + LINE_CLEARANCE).dp.toPx()
                val stroke = 2.dp.toPx()
                // Segment i links step i-1 to step i, so n steps draw n-1 segments, and an empty
                // or single-step list draws none.
                for (i in 1 until steps.size) {
                    // A segment is filled once the step it leads into has been visited, so with
                    // lastVisited = 2, segments 1 and 2 are filled.
                    drawLine(
                        color = if (i <= lastVisited) connectorFilled else connectorEmpty,
                        start = Offset(cx, (i - 1) * pitch + halfRow + clearance),
                        end = Offset(cx, i * pitch + halfRow - clearance),
                        strokeWidth = stroke,
                    )
                }
            },
    ) {
        // The pill is composed first so it draws behind the rows.
        Box(
            modifier = Modifier
                .offset { IntOffset(0, pillOffsetDp.roundToPx()) }
                .fillMaxWidth()
                .height(STEP_ROW.dp)
                .background(
                    onPrimary.copy(alpha = if (c.dark) 0.12f else 0.18f),
                    CarShapes.button,
                )
                .border(1.dp, onPrimary.copy(alpha = 0.24f), CarShapes.button),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(STEP_GAP.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            steps.forEachIndexed { i, step ->
                val mark = when {
                    // The order sets precedence: the current row shows CURRENT even when done, and
                    // a done step shows DONE whatever lastVisited is.
                    i == currentIdx -> StepMark.CURRENT
                    isDone(step) -> StepMark.DONE
                    i <= lastVisited -> StepMark.VISITED
                    else -> StepMark.UPCOMING
                }
                val label = stringResource(step.label)
                // Visited rows other than the current one are dimmed, but not after success, so
                // they are not dimmed again on top of the list-wide alpha.
                val dim = !success && i != currentIdx && i <= lastVisited
                // Badges show one-based numbers; the click callback receives the zero-based index.
                StepListItem(i + 1, label, mark, dim) { onStepClick(i) }
            }
        }
    }
}
