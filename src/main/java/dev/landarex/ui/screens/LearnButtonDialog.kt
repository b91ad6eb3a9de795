package dev.landarex.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.cluster.ClusterController
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons

/**
 * Learns a steering-wheel key: learning starts when the dialog opens and is cancelled when it
 * closes. Without the key service it offers to enable the service and to look again.
 * Shown from ClusterCard and VoiceTriggerRow.
 */
@Composable
fun LearnButtonDialog(
    ui: ClusterUi,
    onBegin: () -> Unit,
    onCancel: () -> Unit,
    onEnableService: () -> Unit,
    onRefresh: () -> Unit,
    onDismiss: () -> Unit,
) {
    val serviceReady = ui.keyFilterState == say(Wording.KEY_SERVICE_CONNECTED)
    // Learning runs only while the dialog is shown and the key service can deliver the key.
    DisposableEffect(serviceReady) {
        if (serviceReady) onBegin()
        onDispose { onCancel() }
    }
    val learned = ui.learned
    val body = when {
        !serviceReady -> stringResource(R.string.s_learn_service)
        learned == null -> stringResource(R.string.s_learn_waiting)
        learned is ClusterController.LearningOutcome.Learned ->
            "${stringResource(R.string.s_learn_saved)}: ${learned.name.said()}"
        else -> say((learned as ClusterController.LearningOutcome.Refused).why).said()
    }
    CarDialog(
        title = stringResource(R.string.s_learn_title),
        onDismissRequest = onDismiss,
        body = body,
        icon = CarIcons.wheelButton,
        actions = {
            GhostButton(stringResource(R.string.s_close), onDismiss)
            if (serviceReady) {
                PrimaryButton(stringResource(R.string.s_learn_again), onBegin)
            } else {
                GhostButton(stringResource(R.string.l_check_again), onRefresh)
                PrimaryButton(stringResource(R.string.s_display_extended_enable), onEnableService)
            }
        },
    )
}
