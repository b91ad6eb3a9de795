package dev.landarex.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.delay

@Composable
private fun ClusterWindow(calibration: ClusterCalibration, model: FeaturesViewModel) {
    val sayer = rememberSayer()
    // Live preview values; committed to the model on slider release or after a short pause.
    var draft by remember(calibration) { mutableStateOf(calibration) }
    // Reads draft when called, not when built, so a slider release commits the latest values. It
    // does nothing when they equal the stored calibration.
    val commit = remember(calibration, model) {
        {
            if (draft != calibration) {
                model.applyCalibration(draft.clamped())
            }
        }
    }
    // Commits the live values once they have stayed unchanged for 250 ms.
    LaunchedEffect(draft) {
        if (draft != calibration) {
            // Each change to draft cancels this effect before the delay ends, so only a pause of
            // 250 ms reaches the apply call.
            delay(250)
            model.applyCalibration(draft.clamped())
        }
    }

    ClusterWindowPreview(
        widthPercent = draft.widthPercent,
        heightPercent = draft.heightPercent,
        xPercent = draft.xPercent,
        yPercent = draft.yPercent,
        contentScalePercent = draft.contentScalePercent,
        caption = stringResource(
            R.string.s_display_preview_size,
            draft.widthPercent,
            sayer.of(Say.Amount(draft.heightPercent, Measure.PERCENT)),
        ),
        modifier = Modifier.padding(start = Space.gutter, top = Space.tight, end = Space.gutter, bottom = Space.tight),
    )

    val maxPercent = 100
    // Remembered per sayer so every slider gets the same label lambda.
    val percentLabel = remember(sayer) {
        { x: Int -> ClusterWindowPercent(sayer, x) }
    }
    GeometrySlider(
        icon = CarIcons.windowWidth,
        labelRes = R.string.s_cluster_width,
        value = draft.widthPercent,
        min = 20,
        max = maxPercent,
        label = percentLabel,
        onValueChange = remember(draft) { { value -> draft = draft.copy(widthPercent = value) } },
        onFinished = commit,
    )
    GeometrySlider(
        icon = CarIcons.windowHeight,
        labelRes = R.string.s_cluster_height,
        value = draft.heightPercent,
        min = 20,
        max = maxPercent,
        label = percentLabel,
        onValueChange = remember(draft) { { value -> draft = draft.copy(heightPercent = value) } },
        onFinished = commit,
    )
    // Position may start at 0, while width and height stop at 20.
    GeometrySlider(
        icon = CarIcons.windowAcross,
        labelRes = R.string.s_cluster_x,
        value = draft.xPercent,
        min = 0,
        max = maxPercent,
        label = percentLabel,
        onValueChange = remember(draft) { { value -> draft = draft.copy(xPercent = value) } },
        onFinished = commit,
    )
    GeometrySlider(
        icon = CarIcons.windowDown,
        labelRes = R.string.s_cluster_y,
        value = draft.yPercent,
        min = 0,
        max = maxPercent,
        label = percentLabel,
        onValueChange = remember(draft) { { value -> draft = draft.copy(yPercent = value) } },
        onFinished = commit,
    )
    // Content size may go up to 150, past maxPercent, and down to 50.
    GeometrySlider(
        icon = CarIcons.contentSize,
        labelRes = R.string.s_cluster_content_size,
        value = draft.contentScalePercent,
        min = 50,
        max = 150,
        label = percentLabel,
        onValueChange = remember(draft) { { value -> draft = draft.copy(contentScalePercent = value) } },
        onFinished = commit,
    )
}
