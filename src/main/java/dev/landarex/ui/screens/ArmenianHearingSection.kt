/*
 * Shows one settings row for the Armenian hearing model and picks its text, button and action from
 * the HearingFiles value the caller passes. Each button only forwards to a VoiceViewModel method.
 * The section keeps no state of its own and is redrawn when a new files value arrives. Absent and
 * Failed both call downloadArmenianHearing, so a retry takes the same path as the first download.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.core.hearing.ArmenianModel
import dev.landarex.hearing.HearingFiles
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.Space

/**
 * The Armenian speech-recognition model download, in four states: absent (offer + download),
 * downloading (a themed progress bar + cancel), ready (status + delete), or failed
 * (with a retry and a no-room variant).
 */
@Composable
fun ArmenianHearingSection(files: HearingFiles, voice: VoiceViewModel) {
    val title = stringResource(R.string.s_voice_hearing_title)
    // Absent and Ready are matched as single values, while Downloading and Failed are matched by
    // type, so their fields (checking, percent, noRoom) can be read inside those branches.
    when (files) {
        HearingFiles.Absent -> SettingActionRow(
            title = title,
            description = stringResource(
                R.string.s_voice_hearing_offer,
                ArmenianModel.TOTAL_MB,
            ),
            buttonText = stringResource(R.string.s_voice_hearing_download),
            icon = CarIcons.import,
            onClick = voice::downloadArmenianHearing,
        )
        is HearingFiles.Downloading -> {
            // While checking is true, the checking text replaces the percentage text, though the
            // bar below is still drawn from percent.
            val status = if (files.checking) stringResource(R.string.s_voice_hearing_checking)
            else stringResource(R.string.s_voice_hearing_progress, files.percent)
            SettingActionRow(
                title = title,
                description = status,
                buttonText = stringResource(R.string.s_cancel),
                icon = CarIcons.import,
                onClick = voice::cancelArmenianHearing,
                style = ActionStyle.GHOST,
            )
            // The bar takes a fraction from 0 to 1, so a percent of 42 becomes 0.42. The lambda
            // reads percent when the bar draws.
            LinearProgressIndicator(
                progress = { files.percent / 100f },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Space.gutter),
                color = LocalCarColors.current.primaryBright,
                trackColor = LocalCarColors.current.surface,
            )
        }
        // Delete uses the GHOST style, as cancel does, while both download actions keep the
        // default style.
        HearingFiles.Ready -> SettingActionRow(
            title = title,
            description = stringResource(R.string.s_voice_hearing_ready, ArmenianModel.TOTAL_MB),
            buttonText = stringResource(R.string.s_voice_hearing_delete),
            icon = CarIcons.import,
            onClick = voice::deleteArmenianHearing,
            style = ActionStyle.GHOST,
        )
        is HearingFiles.Failed -> SettingActionRow(
            title = title,
            description = stringResource(
                if (files.noRoom) R.string.s_voice_hearing_no_room
                else R.string.s_voice_hearing_failed,
            ),
            buttonText = stringResource(R.string.s_voice_hearing_retry),
            icon = CarIcons.import,
            onClick = voice::downloadArmenianHearing,
        )
    }
}

/**
 * Equals the 100f divisor that turns a whole-number percent into the progress fraction.
 */
private const val PERCENT = 100f
