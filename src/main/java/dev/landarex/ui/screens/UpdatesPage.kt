/*
 * Renders the update screen and a Home card, both driven by the `UpdateUi` state flow of
 * `UpdatesViewModel`. `UpdatesPage` shows the installed version, the time of the last check and
 * the last verdict, then adds `OfferCard` while a release is offered. `OfferCard` switches on the
 * download state: Idle offers a download, Running shows progress and a cancel button, Verifying
 * shows a note, and Ready hands over to `InstallArea`. `InstallArea` asks for the unknown-apps
 * permission first and enables installing only while parked. Every button calls a view-model
 * method, and the composables keep no state of their own.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.update.FeedVerdict
import dev.landarex.core.update.Release
import dev.landarex.core.update.UpdateInstall
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.LabelBesideValue
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.update.DownloadProblem
import dev.landarex.update.DownloadState
import dev.landarex.update.UpdateUi
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Regex

/** The Updates destination's page: the installed version, the last check and any offered release. */
@Composable
fun UpdatesPage(model: UpdatesViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below STARTED, and each new `UpdateUi` recomposes
    // the whole page.
    val ui by model.ui.collectAsStateWithLifecycle()
    // The sayer supplies the locale used to format the last-check time.
    val say = rememberSayer()
    // While a check runs, the trailing button is relabelled and disabled, so the page cannot start
    // a second check on top of it.
    SectionCard(
        stringResource(R.string.up_settings_updates),
        stringResource(R.string.up_page_note),
        trailing = {
            PrimaryButton(
                stringResource(if (ui.checking) R.string.up_checking else R.string.up_check_now),
                onClick = model::checkNow,
                enabled = !ui.checking,
                icon = CarIcons.refresh,
            )
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Space.tight)) {
            // The version code is passed as text, to fill the second argument of the version
            // string.
            UpdateLine(stringResource(R.string.up_installed),
                stringResource(R.string.up_version, ui.installedName, ui.installedCode.toString()))
            // A null `lastCheckMillis` means no check has been recorded, so the "never" string is
            // shown instead of a date.
            UpdateLine(stringResource(R.string.up_last_check),
                ui.lastCheckMillis?.let { dateTime(it, say.locale) } ?: stringResource(R.string.up_never))
            // Shown only once a check has produced a verdict.
            ui.verdict?.let { UpdateLine(stringResource(R.string.up_result), resultWords(it)) }
        }
    }
    // The offer card is a separate card below this one, composed only while `ui.offered` is
    // non-null.
    ui.offered?.let { OfferCard(it, ui, model) }
}

/** The offered release, its notes and the download or install controls. */
@Composable
private fun OfferCard(release: Release, ui: UpdateUi, model: UpdatesViewModel) {
    val say = rememberSayer()
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    SectionCard(stringResource(R.string.up_new_version)) {
        // A release without a name uses its version code for both arguments of the version string.
        UpdateLine(stringResource(R.string.up_new_version),
            stringResource(R.string.up_version, release.name ?: release.versionCode.toString(), release.versionCode.toString()))

        // Null notes skip the divider and the heading as well as the paragraphs.
        release.notes?.let { notes ->
            HorizontalDivider(color = colors.border)
            Text(stringResource(R.string.up_notes), style = type.bodyStrong, color = colors.textPrimary)
            // Each non-blank paragraph of the notes becomes its own text.
            notes.split(PARAGRAPH).map { it.trim() }.filter { it.isNotEmpty() }.forEach { paragraph ->
                Text(paragraph, style = type.body, color = colors.textSecondary)
            }
        }

        // This divider is drawn whether or not notes exist, so the controls are always set apart
        // from the version line.
        HorizontalDivider(color = colors.border)
        // Binding `download` lets the Running branch read `received` and `total` through a smart
        // cast.
        when (val download = ui.download) {
            DownloadState.Idle -> {
                // A problem from the last attempt is shown only in the Idle state, above the same
                // button that starts a new try.
                ui.problem?.let { problem ->
                    SettingNote(
                        stringResource(
                            when (problem) {
                                DownloadProblem.DAMAGED -> R.string.up_damaged
                                DownloadProblem.DID_NOT_FINISH -> R.string.up_download_failed
                            },
                        ),
                        tone = NoteTone.WARNING,
                    )
                }
                PrimaryButton(stringResource(R.string.up_download_install), onClick = model::download, icon = CarIcons.import)
            }

            is DownloadState.Running -> {
                // Progress is the received/total fraction, clamped to 0..1, and a total of zero or
                // less gives 0; for example, 5,242,880 of 10,485,760 bytes gives 0.5 and the label
                // "5.0" of "10.0" megabytes.
                LinearProgressIndicator(
                    progress = { if (download.total > 0) (download.received.toFloat() / download.total).coerceIn(0f, 1f) else 0f },
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primaryBright,
                    trackColor = colors.surface,
                )
                // Received and total size, in megabytes.
                Text(
                    stringResource(R.string.up_downloading,
                        megabytes(download.received, say.locale), megabytes(download.total, say.locale)),
                    style = type.label, color = colors.textSecondary,
                )
                // Cancel is offered only while bytes are arriving.
                SecondaryButton(stringResource(R.string.s_cancel), onClick = model::cancelDownload)
            }

            // Verifying shows only a note, with no button, so no download or install can start
            // until verification ends.
            DownloadState.Verifying ->
                SettingNote(stringResource(R.string.up_verifying), tone = NoteTone.PROGRESS)

            is DownloadState.Ready -> InstallArea(ui, model)
        }
    }
}

/**
 * A card for Home. It draws nothing unless an update is offered and its home card has not been
 * dismissed. Tapping it calls [onOpen]; the close action dismisses it.
 */
@Composable
fun UpdateHomeCard(onOpen: () -> Unit, modifier: Modifier = Modifier, model: UpdatesViewModel = hiltViewModel()) {
    // This card collects the state of the `UpdatesViewModel` it receives.
    val ui by model.ui.collectAsStateWithLifecycle()
    // The card draws nothing at all, not even its gutter, when no release is offered.
    val offered = ui.offered ?: return
    // `homeCard` false hides the card even though an offer still exists.
    if (!ui.homeCard) return
    // Gutter below the card only.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        // A tap anywhere on the card opens the updates; the close action in the row dismisses it
        // instead.
        BydCard(modifier = Modifier.fillMaxWidth(), onClick = onOpen) {
            // The start inset matches the card padding, while the top, end and bottom insets are
            // tighter.
            Row(
                modifier = Modifier.padding(start = LocalCarDimens.current.cardPadding,
                    top = Space.tight, end = Space.tight, bottom = Space.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val colors = LocalCarColors.current
                val type = LocalCarType.current
                // The icon is decorative, with a null content description, because the title text
                // next to it carries the meaning.
                Icon(CarIcons.update, contentDescription = null, tint = colors.primaryBright,
                    modifier = Modifier.size(CARD_GLYPH))
                Spacer(Modifier.size(Space.gap))
                // Weight 1 lets the text take the remaining width, which pushes the close action
                // to the end of the row.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Space.hair)) {
                    Text(
                        stringResource(R.string.up_home_card_title, offered.name ?: offered.versionCode.toString()),
                        style = type.bodyStrong, color = colors.textPrimary,
                    )
                    Text(stringResource(R.string.up_home_card_body), style = type.label, color = colors.textSecondary)
                }
                // Dismissing calls the view model, which is expected to clear `homeCard` so the
                // early return above hides the card.
                IconAction(CarIcons.close, stringResource(R.string.s_dismiss), model::dismissHomeCard)
            }
        }
        // The gutter spacer sits inside the same guards as the card, so no empty gap is left when
        // the card is hidden.
        Spacer(Modifier.height(LocalCarDimens.current.gutter))
    }
}

/**
 * Size of the update glyph on the Home card.
 */
private val CARD_GLYPH = 28.dp

/** A label and its value side by side on one row. */
@Composable
private fun UpdateLine(label: String, value: String) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    LabelBesideValue(Space.gap, Space.hair, Modifier.fillMaxWidth()) {
        Text(label, style = type.body, color = colors.textSecondary)
        // The value is end-aligned so that values line up on the right across rows.
        Text(value, style = type.bodyStrong, color = colors.textPrimary, textAlign = TextAlign.End)
    }
}

/**
 * The install step once the download is ready: the last failed outcome, progress, the unknown-apps
 * permission and the install button, which is enabled only while parked.
 */
@Composable
private fun InstallArea(ui: UpdateUi, model: UpdatesViewModel) {
    // The ready note always comes first, above any outcome, progress or permission notes.
    SettingNote(stringResource(R.string.up_ready), tone = NoteTone.SUCCESS)

    // Any outcome other than success is shown as a warning.
    ui.lastOutcome?.takeIf { it != UpdateInstall.Outcome.SUCCESS }?.let { outcome ->
        SettingNote(stringResource(outcomeWords(outcome)), tone = NoteTone.WARNING)
    }

    if (ui.installing) {
        // The installing note is added to the stack; the install button below stays drawn while it
        // shows.
        SettingNote(stringResource(R.string.up_installing), tone = NoteTone.PROGRESS)
    }

    // Without permission to install packages, the install button is never drawn; the function
    // returns after offering the settings screen.
    if (!ui.canInstallPackages) {
        SettingNote(stringResource(R.string.up_unknown_apps))
        // Warn when the unknown-apps settings screen is missing.
        if (ui.unknownAppsScreenMissing) {
            // This warning appears together with the settings button, which is still drawn.
            SettingNote(stringResource(R.string.up_unknown_apps_unavailable), tone = NoteTone.WARNING)
        }
        SecondaryButton(
            stringResource(R.string.up_unknown_apps_open),
            onClick = model::openUnknownAppsSetting,
            icon = CarIcons.openInNew,
        )
        return
    }

    // Installing is only enabled while parked.
    val parked = ui.parked == true
    // When not parked, the button stays visible but disabled, with a parking icon and a label
    // asking the driver to park.
    PrimaryButton(
        stringResource(if (parked) R.string.up_install else R.string.up_park_to_install),
        onClick = model::install,
        enabled = parked,
        icon = if (parked) CarIcons.update else CarIcons.parking,
    )
}

/** Bytes as megabytes to one decimal. */
internal fun megabytes(bytes: Long, locale: Locale): String =
    String.format(locale, "%.1f", bytes / BYTES_PER_MB)

/** The verdict of the last check, as a sentence. */
@Composable
private fun resultWords(verdict: FeedVerdict): String = when (verdict) {
    is FeedVerdict.Offer ->
        stringResource(R.string.up_result_offered, verdict.release.name ?: verdict.release.versionCode.toString())
    is FeedVerdict.UpToDate, is FeedVerdict.CannotTell ->
        stringResource(R.string.up_result_up_to_date)
    // Unlike the other verdicts, which are matched by type, `NothingPublished` is matched as a
    // single object; a `CouldNotCheck` with a null status falls back to the no-answer sentence.
    FeedVerdict.NothingPublished -> stringResource(R.string.up_result_nothing_published)
    is FeedVerdict.NeedsLicence -> stringResource(R.string.up_result_needs_licence)
    is FeedVerdict.CouldNotCheck ->
        verdict.status?.let { stringResource(R.string.up_result_could_not_check, it.toString()) }
            ?: stringResource(R.string.up_result_no_answer)
}

/**
 * The date uses medium style and the time uses short style, in the sayer's locale, read from epoch
 * milliseconds.
 */
private fun dateTime(millis: Long, locale: Locale): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(Date(millis))

/** A paragraph break: two newlines with only whitespace between them. */
internal val PARAGRAPH = Regex("""\n\s*\n""")

/**
 * Returns a string resource id rather than text, so the caller resolves it with `stringResource`
 * inside composition.
 */
private fun outcomeWords(outcome: UpdateInstall.Outcome): Int = when (outcome) {
    UpdateInstall.Outcome.CANCELLED -> R.string.up_install_cancelled
    UpdateInstall.Outcome.BLOCKED -> R.string.up_install_blocked
    UpdateInstall.Outcome.CONFLICT -> R.string.up_install_conflict
    UpdateInstall.Outcome.INCOMPATIBLE -> R.string.up_install_incompatible
    UpdateInstall.Outcome.INVALID -> R.string.up_install_invalid
    // Each specific failure has its own message; the remaining outcomes share the generic one
    // below.
    UpdateInstall.Outcome.STORAGE -> R.string.up_install_storage
    // SUCCESS is filtered out before this is called.
    UpdateInstall.Outcome.SUCCESS, UpdateInstall.Outcome.FAILED -> R.string.up_install_failed
}

/** A megabyte here is 2^20 bytes. */
private const val BYTES_PER_MB = 1024.0 * 1024.0
