/*
 * Two composables read the same CarTextsViewModel.ui flow. The card's action button starts
 * collection. The dialog switches on that state to show progress, a confirm step, the issued codes
 * or a failure message. Collection starts from the card or from the failure dialog's retry button.
 * Ready's Send button calls send, and Cancel and Close call dismiss. The success view keeps its
 * own copied flag, and failureText picks a message from either a helper reason or an upload
 * outcome.
 */
package dev.landarex.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.format.Formatter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.core.support.SupportOutcome
import dev.landarex.translate.CarTextsFailure
import dev.landarex.ui.CarTextsUi
import dev.landarex.ui.CarTextsViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.LocalCarColors

/**
 * "Car Texts" card: a collapsible feature card whose action row starts [CarTextsViewModel.collect].
 * The action is disabled while texts are being collected or sent.
 */
@Composable
fun CarTextsCard(vm: CarTextsViewModel, modifier: Modifier = Modifier) {
    // The card and dialog each collect the same flow, so the button's enabled state always matches
    // the dialog that is showing. collectAsStateWithLifecycle only collects while the lifecycle is
    // at least started.
    val ui by vm.ui.collectAsStateWithLifecycle()
    // Collapsed by default.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the expanded flag across configuration changes. Folding the card only
    // hides its content and never touches the view model state.
    FeatureCard(
        title = stringResource(R.string.s_car_texts_title),
        description = stringResource(R.string.s_car_texts_desc),
        icon = CarIcons.translate,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        modifier = modifier,
    ) {
        SettingNote(stringResource(R.string.s_car_texts_note), tone = NoteTone.INFO)
        // The label switches to s_working only during Collecting. The button is disabled during
        // both Collecting and Sending, so while Sending it shows the send text but can't be
        // pressed. In null, Ready, Sent and Failed it is enabled.
        SettingActionRow(
            title = stringResource(R.string.s_car_texts_row),
            buttonText = stringResource(
                if (ui is CarTextsUi.Collecting) R.string.s_working else R.string.s_car_texts_send,
            ),
            onClick = vm::collect, icon = CarIcons.backup,
            enabled = ui !is CarTextsUi.Collecting && ui !is CarTextsUi.Sending,
            style = ActionStyle.PRIMARY,
        )
    }
}

/**
 * The dialog for the same [CarTextsViewModel.ui] state: progress while collecting and sending, a
 * confirm step with Cancel / Send, a try-again path on failure, and the uploaded codes with a copy
 * button on success.
 */
@Composable
fun CarTextsDialog(vm: CarTextsViewModel) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val colors = LocalCarColors.current
    // Binding ui to a local val lets the branches smart-cast the delegated property. A null state
    // renders no dialog at all.
    when (val state = ui) {
        null -> Unit
        // Collecting and Sending pass an empty onDismissRequest and no actions, so back presses
        // and outside taps do nothing. These dialogs close only when the view model moves to
        // another state.
        CarTextsUi.Collecting -> CarDialog(
            title = stringResource(R.string.s_car_texts_send),
            onDismissRequest = {},
            icon = CarIcons.translate,
            body = stringResource(R.string.s_car_texts_collecting),
            actions = {},
        )
        is CarTextsUi.Ready -> CarDialog(
            title = stringResource(R.string.s_car_texts_send),
            icon = CarIcons.translate,
            onDismissRequest = vm::dismiss,
            body = stringResource(
                R.string.s_car_texts_found, state.texts, state.packages,
                Formatter.formatShortFileSize(context, state.uploadBytes),
            ),
            content = {
                // Only shown when the upload is split into more than one part.
                if (state.parts > 1) {
                    // The Ready body above runs uploadBytes through Formatter.formatShortFileSize,
                    // so the size is shown in a short localized unit rather than as a raw byte
                    // count.
                    Text(
                        stringResource(R.string.s_car_texts_parts, state.parts),
                        style = MaterialTheme.typography.bodyMedium, color = colors.textSecondary,
                    )
                }
            },
            actions = {
                SecondaryButton(text = stringResource(R.string.s_cancel), onClick = vm::dismiss)
                PrimaryButton(text = stringResource(R.string.s_support_send_action), onClick = vm::send)
            },
        )
        is CarTextsUi.Sending -> CarDialog(
            title = stringResource(R.string.s_car_texts_send),
            onDismissRequest = {},
            icon = CarIcons.backup,
            body = stringResource(R.string.s_car_texts_sending, state.part, state.of),
            actions = {},
        )
        is CarTextsUi.Sent -> CarTextsSent(state.codes, context, vm::dismiss)
        is CarTextsUi.Failed -> CarDialog(
            title = stringResource(R.string.s_support_failed_title),
            icon = CarIcons.attention,
            tint = colors.warning,
            onDismissRequest = vm::dismiss,
            body = failureText(state),
            // Codes already issued before the failure.
            content = {
                if (state.sentCodes.isNotEmpty()) {
                    // joinToString with no arguments uses ", " as the separator, so ["A1", "B2"]
                    // reads "A1, B2". The retry button calls collect, the same entry point as the
                    // card's action row.
                    Text(
                        stringResource(R.string.s_car_texts_sent_so_far, state.sentCodes.joinToString()),
                        style = MaterialTheme.typography.bodyMedium, color = colors.textSecondary,
                    )
                }
            },
            actions = {
                SecondaryButton(text = stringResource(R.string.s_close), onClick = vm::dismiss)
                PrimaryButton(text = stringResource(R.string.s_support_try_again), onClick = vm::collect)
            },
        )
    }
}

/**
 * The success state: the uploaded short code(s) in mono with a one-tap copy. Copying puts every code
 * on the clipboard comma-separated.
 */
@Composable
private fun CarTextsSent(
    codes: List<String>,
    context: android.content.Context,
    onDismiss: () -> Unit,
) {
    val colors = LocalCarColors.current
    // remember, not rememberSaveable, so the Copied label goes back to the copy text whenever this
    // composable leaves composition, such as on a configuration change or when the dialog is shown
    // again.
    var copied by remember { mutableStateOf(false) }
    // One string serves both the body text and the clipboard. For example, ["AB12", "CD34"]
    // becomes "AB12, CD34", which is exactly what the copy button puts on the clipboard.
    val joined = codes.joinToString(", ")
    CarDialog(
        title = stringResource(R.string.s_support_sent_title),
        icon = CarIcons.check, tint = colors.success, onDismissRequest = onDismiss,
        body = if (codes.size == 1) {
            // Exactly one code uses the singular support message. Any other count, including an
            // empty list with an empty joined string, uses the car-texts message.
            stringResource(R.string.s_support_sent, joined)
        } else {
            stringResource(R.string.s_car_texts_sent, joined)
        },
        // Each code on its own line, in mono.
        content = {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Each code gets its own Text, so several codes are stacked vertically rather than
                // joined on one line.
                for (code in codes) {
                    Text(
                        code, color = colors.textPrimary,
                        style = MaterialTheme.typography.headlineMedium,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.padding(vertical = Space.tight),
                    )
                }
            }
        },
        actions = {
            SecondaryButton(
                text = stringResource(if (copied) R.string.s_support_copied else R.string.s_support_copy),
                onClick = {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText("codes", joined))
                    copied = true
                },
            )
            PrimaryButton(text = stringResource(R.string.s_close), onClick = onDismiss)
        },
    )
}

/** Maps a [CarTextsUi.Failed] to its human message: a helper concern or a shared transfer outcome. */
@androidx.compose.runtime.Composable
private fun failureText(state: CarTextsUi.Failed): String {
    // A non-null reason wins, and the return inside let exits failureText before the upload
    // outcome is checked. The when has no else branch, so as an expression it must cover every
    // CarTextsFailure value to compile.
    state.reason?.let { return stringResource(
        when (it) {
            CarTextsFailure.HELPER_UNAVAILABLE -> R.string.s_car_texts_fail_helper
            CarTextsFailure.HELPER_TOO_OLD -> R.string.s_car_texts_fail_helper_old
            CarTextsFailure.NOT_READ -> R.string.s_car_texts_fail_not_read
            CarTextsFailure.NOTHING_FOUND -> R.string.s_car_texts_fail_nothing
            CarTextsFailure.TOO_LARGE -> R.string.s_car_texts_fail_too_large
            CarTextsFailure.NOT_LICENSED -> R.string.s_car_texts_fail_not_licensed
        },
    ) }
    val upload = state.upload
    // NO_CONNECTION, TOO_LARGE and RATE_LIMITED get their own messages. Any other upload value,
    // including null, falls through to the server message with the status code, and a missing code
    // is shown as "0".
    return when (upload) {
        SupportOutcome.NO_CONNECTION -> stringResource(R.string.s_support_fail_no_connection)
        SupportOutcome.TOO_LARGE -> stringResource(R.string.s_support_fail_too_large)
        SupportOutcome.RATE_LIMITED -> stringResource(R.string.s_support_fail_rate_limited)
        else -> stringResource(R.string.s_support_fail_server, (state.statusCode ?: 0).toString())
    }
}
