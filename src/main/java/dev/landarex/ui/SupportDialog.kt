/*
 * Draws the support-send flow as one of three dialogs, chosen from a nullable SupportUi state. The
 * view-model overload collects that state and wires send, retry and dismiss back to the
 * view-model. The stateless overload switches on the state. Composing shows a text field for the
 * note, Sent shows a code that can be copied, and Failed explains the outcome. A null state draws
 * nothing, so closing the dialog depends on the state becoming null.
 */
package dev.landarex.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.core.support.SupportOutcome
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.Space

/**
 * "Send support" composer. The note is free text the driver writes themselves.
 *
 * A *dialog*, not the LogSheet: the composer is an ordinary Compose surface.
 */
@Composable
fun SupportSendDialog(main: MainViewModel) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made in the background are picked up on return.
    val ui by main.supportDialog.collectAsStateWithLifecycle()
    // Retry is bound to openSupport, so retrying goes back through the same entry point that first
    // opened the composer rather than resending the old note.
    SupportSendDialog(
        ui = ui,
        onSend = main::sendSupport,
        onRetry = main::openSupport,
        onDismiss = main::dismissSupport,
    )
}

/** Stateless at the call site: the host decides what is open, this only draws it. */
@Composable
fun SupportSendDialog(
    ui: SupportUi?,
    onSend: (note: String) -> Unit,
    /** Retry from [SupportUi.Failed]. */
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    /** Message line of the composer. Defaults to [R.string.s_support_send_note]. */
    destinationLine: String? = null,
) {
    when (ui) {
        // No state means no dialog at all; this branch is how the whole flow disappears.
        null -> Unit
        is SupportUi.Composing -> ComposeSupport(
            sending = ui.sending,
            destinationLine = destinationLine ?: stringResource(R.string.s_support_send_note),
            onSend = onSend,
            onDismiss = onDismiss,
        )
        is SupportUi.Sent -> SupportSent(code = ui.code, onDismiss = onDismiss)
        is SupportUi.Failed -> SupportFailed(
            outcome = ui.outcome,
            statusCode = ui.statusCode,
            onRetry = onRetry,
            onDismiss = onDismiss,
        )
    }
}

@Composable
private fun ComposeSupport(
    sending: Boolean,
    destinationLine: String,
    onSend: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The note lives here rather than in SupportUi, and rememberSaveable keeps it across
    // configuration changes such as rotation.
    var typed by rememberSaveable { mutableStateOf("") }
    // While sending, back or outside-tap dismissal is ignored and both buttons are disabled, so
    // the request in flight can be neither abandoned nor sent twice from this dialog. The note is
    // passed on exactly as typed, including when empty.
    CarDialog(
        title = stringResource(R.string.s_support_send),
        onDismissRequest = { if (!sending) onDismiss() },
        body = destinationLine,
        icon = CarIcons.backup,
        actions = {
            SecondaryButton(stringResource(R.string.s_cancel), onDismiss, enabled = !sending)
            PrimaryButton(
                stringResource(if (sending) R.string.s_support_sending else R.string.s_support_send_action),
                onClick = { onSend(typed) },
                enabled = !sending,
            )
        },
    ) {
        CarTextField(
            value = typed,
            onValueChange = { typed = it },
            label = stringResource(R.string.s_support_note_label),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun SupportFailed(
    outcome: SupportOutcome,
    statusCode: Int?,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    val c = LocalCarColors.current
    // The when is exhaustive over SupportOutcome, so adding an outcome forces a new branch here.
    val why = when (outcome) {
        SupportOutcome.NO_CONNECTION -> stringResource(R.string.s_support_fail_no_connection)
        SupportOutcome.TOO_LARGE -> stringResource(R.string.s_support_fail_too_large)
        SupportOutcome.RATE_LIMITED -> stringResource(R.string.s_support_fail_rate_limited)
        // A missing status code is shown as "0": a statusCode of 503 gives "503", and null gives
        // "0".
        SupportOutcome.SERVER_ERROR ->
            stringResource(R.string.s_support_fail_server, (statusCode ?: 0).toString())
        // SENT is not a failure; it falls back to the server-error text.
        SupportOutcome.SENT -> stringResource(R.string.s_support_fail_server, (statusCode ?: 0).toString())
    }
    // Unlike the composer, the failure dialog can always be dismissed, because nothing is in
    // flight.
    CarDialog(
        title = stringResource(R.string.s_support_failed_title),
        onDismissRequest = onDismiss,
        body = why,
        icon = CarIcons.attention,
        tint = c.warning,
        actions = {
            SecondaryButton(stringResource(R.string.s_close), onDismiss)
            PrimaryButton(stringResource(R.string.s_support_try_again), onRetry)
        },
    )
}

@Composable
private fun SupportSent(code: String, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    val c = LocalCarColors.current
    // The copied flag uses plain remember, so after a configuration change the button label
    // returns to the copy text even though the clipboard still holds the code.
    var copied by remember { mutableStateOf(false) }
    CarDialog(
        title = stringResource(R.string.s_support_sent_title),
        onDismissRequest = onDismiss,
        body = stringResource(R.string.s_support_sent, code),
        icon = CarIcons.check,
        tint = c.success,
        actions = {
            SecondaryButton(
                stringResource(if (copied) R.string.s_support_copied else R.string.s_support_copy),
                onClick = { copyCode(ctx, code); copied = true },
            )
            PrimaryButton(stringResource(R.string.s_close), onDismiss)
        },
    ) {
        // The code itself, large and monospaced.
        Text(
            code,
            style = MaterialTheme.typography.headlineMedium,
            color = c.textPrimary,
            fontFamily = FontFamily.Monospace,
            modifier = Modifier.padding(vertical = Space.tight),
        )
    }
}

private fun copyCode(ctx: Context, code: String) {
    // The safe cast with ?: return turns a missing or unexpected clipboard service into a silent
    // no-op.
    val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    // "code" is only the clip's description label; the clip's content is the code string itself.
    cm.setPrimaryClip(ClipData.newPlainText("code", code))
}
