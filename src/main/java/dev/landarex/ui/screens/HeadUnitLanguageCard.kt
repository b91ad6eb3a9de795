/*
 * Renders a collapsible card that walks the owner through a head-unit locale experiment, reading
 * everything from the view model's `ui` state and sending each button press back to a view-model
 * method. Until `ui.warned` is true, the card shows only the warning and its acknowledgement
 * button. After that it shows, in order, the capture step with the captured values, the attempt
 * step with its outcome and journal, and an optional restore step. Two exhaustive `when` mappers
 * turn an experiment outcome into a string resource and a note tone.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.language.LocaleCapture
import dev.landarex.core.language.LocaleExperiment
import dev.landarex.ui.HeadUnitLanguageViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.Space

/**
 * The head-unit language experiment (see `HeadUnitLanguageViewModel`, `LocaleExperiment`).
 * A warning is always shown; the capture, try and restore steps appear once the owner has
 * acknowledged it.
 */
@Composable
fun HeadUnitLanguageExperimentCard(
    vm: HeadUnitLanguageViewModel,
    modifier: Modifier = Modifier,
) {
    // Collected with lifecycle awareness, so the flow is observed only while the screen is at
    // least started; each new state recomposes the whole card.
    val ui by vm.ui.collectAsStateWithLifecycle()
    // Expansion is local UI state, not part of the view model; it starts collapsed and survives
    // configuration changes through the saved-instance bundle.
    var enabled by rememberSaveable { mutableStateOf(false) }
    val c = LocalCarColors.current

    FeatureCard(
        title = stringResource(R.string.s_hu_exp_title),
        description = stringResource(R.string.s_hu_exp_desc),
        icon = CarIcons.translate,
        expanded = enabled,
        onExpandedChange = { enabled = it },
        modifier = modifier,
    ) {
        // ── Step 0: the standing warning (always) + the one-time acknowledgement ──
        SettingNote(stringResource(R.string.s_hu_exp_warning), tone = NoteTone.WARNING)
        if (!ui.warned) {
            SecondaryButton(
                text = stringResource(R.string.s_hu_exp_understand),
                onClick = vm::acknowledgeWarning,
            )
            // Leaves the card's content lambda early, so none of the steps below are composed
            // until the acknowledgement flips `warned`.
            return@FeatureCard
        }

        // ── Step 1: capture the current state ──
        SettingDivider()
        SettingSubhead(stringResource(R.string.s_hu_exp_capture))
        // Disabled while `busy` so a capture cannot start while another view-model action is still
        // running.
        SettingActionRow(
            title = stringResource(R.string.s_hu_exp_capture_action),
            buttonText = stringResource(R.string.s_hu_exp_capture_button),
            onClick = vm::capture,
            enabled = !ui.busy,
            description = stringResource(R.string.s_hu_exp_capture_note),
            icon = CarIcons.info,
        )
        // Nothing is drawn here until a capture exists; the Russian-listed flag and vendor
        // candidates are shown only alongside it.
        ui.before?.let { cap -> CaptureBlock(cap, ui.russianListed, ui.vendorCandidates) }

        // ── Step 2: try Russian, available once a capture exists ──
        SettingDivider()
        SettingSubhead(stringResource(R.string.s_hu_exp_attempt))
        // Needs both an idle view model and a non-null `before`, which enforces capture-then-try
        // ordering from the UI side.
        SettingActionRow(
            title = stringResource(R.string.s_hu_exp_try_action),
            buttonText = stringResource(R.string.s_hu_exp_try_button),
            onClick = vm::tryRussian,
            enabled = !ui.busy && ui.before != null,
            description = stringResource(R.string.s_hu_exp_try_note),
            icon = CarIcons.translate,
        )
        // Null until an attempt has produced a result; each outcome picks its text and tone from
        // the mappers at the bottom.
        ui.outcome?.let { outcome ->
            SettingNote(stringResource(outcomeLine(outcome)), tone = outcomeTone(outcome))
        }
        // An empty journal omits the column entirely; otherwise lines appear in list order as
        // small monospace text.
        if (ui.journal.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(Space.hair), horizontalAlignment = Alignment.Start) {
                ui.journal.forEach { line ->
                    Text(line, style = MaterialTheme.typography.bodySmall, color = c.textSecondary, fontFamily = FontFamily.Monospace)
                }
            }
        }

        // ── Put it back: offered only when there is something to restore ──
        if (ui.canRestore) {
            SettingDivider()
            SettingActionRow(
                title = stringResource(R.string.s_hu_exp_restore_action),
                buttonText = stringResource(R.string.s_hu_exp_restore_button),
                onClick = vm::setItBack,
                enabled = !ui.busy,
                description = stringResource(R.string.s_hu_exp_restore_note),
                icon = CarIcons.factoryReset,
                style = ActionStyle.GHOST,
            )
        }
        // Checked independently of `canRestore`, so the success note can show even when the
        // restore row is hidden.
        if (ui.restored) {
            SettingNote(stringResource(R.string.s_hu_exp_restored), tone = NoteTone.SUCCESS)
        }
    }
}

/** The captured "before" state, shown in plain labelled rows. `null` fields show as "not set". */
@Composable
private fun CaptureBlock(
    cap: LocaleCapture,
    russianListed: Boolean?,
    vendorCandidates: List<String>,
) {
    val c = LocalCarColors.current
    // Substituted for each null locale field below, so an absent property reads as "not set"
    // rather than "null".
    val none = stringResource(R.string.s_hu_exp_unset)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Space.hair), horizontalAlignment = Alignment.Start) {
        MonoLine("persist.sys.locale = ${cap.persistSysLocale ?: none}")
        MonoLine("ro.product.locale = ${cap.productLocale ?: none}")
        MonoLine("${stringResource(R.string.s_hu_exp_config_label)} = ${cap.configLocale ?: none}")
        // Three-way result: `null` means the listing could not be determined, which is distinct
        // from `false`, meaning it was checked and not found.
        val russian = when (russianListed) {
            true -> stringResource(R.string.s_hu_exp_russian_listed)
            false -> stringResource(R.string.s_hu_exp_russian_absent)
            null -> stringResource(R.string.s_hu_exp_russian_unknown)
        }
        // Only a confirmed absence warns; both `true` and unknown use the informational tone.
        SettingNote(russian, tone = if (russianListed == false) NoteTone.WARNING else NoteTone.INFO)
        // With no candidates a single explanatory line is shown; otherwise a heading follows, then
        // one monospace line per candidate.
        if (vendorCandidates.isEmpty()) {
            Text(stringResource(R.string.s_hu_exp_no_vendor), style = MaterialTheme.typography.bodySmall, color = c.textSecondary)
        } else {
            Text(stringResource(R.string.s_hu_exp_vendor_found), style = MaterialTheme.typography.bodySmall, color = c.textSecondary)
            vendorCandidates.forEach { MonoLine(it) }
        }
    }
}

@Composable
private fun MonoLine(text: String) {
    // Body-medium in the primary text colour, so captured values stand out from the smaller,
    // secondary-coloured journal lines.
    Text(text, style = MaterialTheme.typography.bodyMedium, color = LocalCarColors.current.textPrimary, fontFamily = FontFamily.Monospace)
}

/**
 * Returns a string resource id for `stringResource`; there is no `else` branch, so a new `Outcome`
 * entry will not compile until it is mapped here and in `outcomeTone`.
 */
private fun outcomeLine(outcome: LocaleExperiment.Outcome): Int = when (outcome) {
    LocaleExperiment.Outcome.CHANGED -> R.string.s_hu_exp_outcome_changed
    LocaleExperiment.Outcome.UNCHANGED -> R.string.s_hu_exp_outcome_unchanged
    LocaleExperiment.Outcome.NO_RUSSIAN_AVAILABLE -> R.string.s_hu_exp_outcome_no_russian
    LocaleExperiment.Outcome.HELPER_UNREACHABLE -> R.string.s_hu_exp_outcome_unreachable
    LocaleExperiment.Outcome.NEEDS_RESTART -> R.string.s_hu_exp_outcome_needs_restart
}

/**
 * An unreachable helper is reported in the informational tone, while a missing Russian locale and
 * a required restart are warnings.
 */
private fun outcomeTone(outcome: LocaleExperiment.Outcome): NoteTone = when (outcome) {
    LocaleExperiment.Outcome.CHANGED -> NoteTone.SUCCESS
    LocaleExperiment.Outcome.UNCHANGED -> NoteTone.INFO
    LocaleExperiment.Outcome.NO_RUSSIAN_AVAILABLE -> NoteTone.WARNING
    LocaleExperiment.Outcome.HELPER_UNREACHABLE -> NoteTone.INFO
    LocaleExperiment.Outcome.NEEDS_RESTART -> NoteTone.WARNING
}
