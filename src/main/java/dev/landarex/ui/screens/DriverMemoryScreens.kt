/*
 * Builds the Compose screens for the driver's voice profile and memories. The first is a setup
 * dialog that asks one profile question at a time. The second is a settings row that opens a
 * dialog listing the profile and memories, with edit, forget and delete-all actions. The setup
 * dialog reports its lifecycle to DriverMemoryViewModel through screen(on) and appears only
 * while the model's questions state is visible. Its answers go back through yes, no, typed or
 * skip. The memory dialog keeps local state for the field being edited and for the
 * delete-all confirmation, and field edits call keep or forget on the model. Private helpers map
 * each ProfileField to a label resource, a keyboard type and display text.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.ai.DriverState
import dev.landarex.core.ai.ProfileField
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.theme.CarIcons
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.ui.unit.dp
import dev.landarex.ui.components.DangerButton
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType

/**
 * Shows the current profile-setup question while the model marks it visible, and draws nothing
 * otherwise. The lifecycle effect is registered before the visibility check, so the model hears
 * start and stop even while the dialog is hidden.
 */
@Composable
fun ProfileSetupDialog(
    model: DriverMemoryViewModel = hiltViewModel(),
) {
    // Keyed on this lifecycle, so a new lifecycle owner removes the old observer and registers a
    // fresh one.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Tell the model when the screen starts and stops.
    DisposableEffect(lifecycle) {
        // Only ON_START and ON_STOP reach the model, and every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> model.screen(on = true)
                Lifecycle.Event.ON_STOP -> model.screen(on = false)
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // Leaving composition while the lifecycle is still started delivers no ON_STOP, so
        // inactive is reported here as well as the observer being removed.
        onDispose {
            lifecycle.removeObserver(observer)
            model.screen(on = false)
        }
    }

    val questions by model.questions.collectAsStateWithLifecycle()
    // This early return must stay after the DisposableEffect; if the effect moved below it, it
    // would only run while a question is visible.
    if (!questions.visible) return
    // The field keys the local answer text, so a newer question can't receive the previous
    // question's text.
    val field = questions.field
    // Reset the text answer state whenever a new question is asked.
    var text by remember(field) { mutableStateOf("") }
    val colors = LocalCarColors.current
    // Outside taps are ignored, so the dialog only changes through its buttons: the greeting asks
    // yes or no, each question then takes a typed (or picked) answer or a skip.
    CarDialog(
        title = stringResource(R.string.s_profile_setup_title),
        onDismissRequest = { /* dismissing from outside does nothing */ },
        body = questions.sentence,
        icon = CarIcons.mic,
        content = {
            if (questions.listening) {
                Text(stringResource(R.string.s_profile_setup_listening), color = colors.textSecondary)
            }
            if (field == ProfileField.MARITAL) {
                // The answer starts empty, so neither option is selected until one is picked, and
                // saving before picking sends "" just as Skip does.
                SegmentedControl(
                    options = listOf("single", "married"),
                    selected = text,
                    label = { shown(field, it) },
                    onSelect = { value -> text = value },
                )
            } else if (field != null) {
                CarTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = stringResource(fieldLabel(field)),
                    keyboardType = keyboardFor(field),
                )
            }
            // A refused answer is shown under the input.
            if (questions.refused) {
                Text(
                    text = stringResource(R.string.s_voice_memory_bad_value),
                    color = colors.warning,
                    style = LocalCarType.current.caption,
                )
            }
        },
        actions = {
            if (questions.intro) {
                GhostButton(stringResource(R.string.s_profile_setup_no), onClick = model::no)
                PrimaryButton(stringResource(R.string.s_profile_setup_yes), onClick = model::yes)
            } else {
                GhostButton(stringResource(R.string.s_profile_setup_skip), onClick = model::skip)
                PrimaryButton(stringResource(R.string.s_profile_setup_save), onClick = { model.typed(text) })
            }
        },
    )
}

/**
 * A settings row whose button opens the memory dialog. The driver state is collected here and
 * passed down, so the dialog recomposes whenever the model's state changes.
 */
@Composable
fun VoiceMemorySection(
    model: DriverMemoryViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the dialog open across activity recreation, while the edit and
    // confirmation flags inside MemoryDialog use plain remember and reset.
    var dialogOpen by rememberSaveable { mutableStateOf(false) }

    SettingActionRow(
        icon = CarIcons.mic,
        title = stringResource(R.string.s_voice_memory_title),
        description = stringResource(R.string.s_voice_memory_subtitle),
        buttonText = stringResource(R.string.s_voice_memory_open),
        onClick = { dialogOpen = true },
        style = ActionStyle.GHOST,
    )

    if (dialogOpen) {
        MemoryDialog(state = state, model = model, onDismiss = { dialogOpen = false })
    }
}

@Composable
private fun MemoryDialog(
    state: DriverState,
    model: DriverMemoryViewModel,
    onDismiss: () -> Unit,
) {
    // A non-null value opens FieldDialog for that field, and null closes it.
    val editField = remember { mutableStateOf<ProfileField?>(null) }
    val confirmDeleteAll = remember { mutableStateOf(false) }

    // Closing this dialog goes to the caller's onDismiss, which clears dialogOpen; the edit and
    // confirmation dialogs below are drawn on top of it.
    CarDialog(
        title = stringResource(R.string.s_voice_memory_title),
        onDismissRequest = onDismiss,
        content = {
            // The dialog body: the memory switch, one row per profile field, then the stored
            // lines, each with its delete action. The column is capped at MEMORY_HEIGHT dp and
            // scrolls, so many profile fields or stored lines stay inside the dialog instead of
            // stretching it.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .heightIn(max = MEMORY_HEIGHT.dp)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The switch only shows state.on and asks the model to change it. The new position
                // appears once state reflects the change.
                SettingSwitch(
                    label = stringResource(R.string.s_voice_memory_switch),
                    description = stringResource(R.string.s_voice_memory_switch_detail),
                    checked = state.on,
                    onCheckedChange = { model.setOn(it) },
                )
                SettingDivider()

                // Each profile field with its shown answer; tapping a row marks that field as being
                // edited.
                ProfileField.entries.forEach { field ->
                    SettingActionRow(
                        title = stringResource(fieldLabel(field)),
                        buttonText = stringResource(R.string.s_voice_memory_change),
                        description = state.profile[field]?.let { shown(field, it) }
                            ?: stringResource(R.string.s_voice_memory_empty),
                        onClick = { editField.value = field },
                        style = ActionStyle.GHOST,
                    )
                }
                SettingDivider()

                // The stored lines, each deletable on its own.
                SettingNote(stringResource(if (state.lines.isEmpty()) R.string.s_voice_memory_no_lines else R.string.s_voice_memory_lines))
                // Delete goes by position in state.lines, so each index must still match the
                // model's list when its row is tapped.
                state.lines.forEachIndexed { index, line ->
                    SettingActionRow(
                        title = line,
                        buttonText = stringResource(R.string.s_voice_memory_delete),
                        onClick = { model.deleteLine(index) },
                        style = ActionStyle.GHOST,
                    )
                }
            }
        },
        actions = {
            DangerButton(
                text = stringResource(R.string.s_voice_memory_delete_all),
                onClick = { confirmDeleteAll.value = true },
            )
            GhostButton(
                text = stringResource(R.string.s_close),
                onClick = onDismiss,
            )
        },
    )

    // Editor for the picked profile field.
    editField.value?.let { field ->
        FieldDialog(
            field = field,
            initial = state.profile[field].orEmpty(),
            model = model,
            onDismiss = { editField.value = null },
        )
    }

    // Only the confirm button deletes; dismissing just hides the confirmation and leaves the memory
    // dialog open.
    if (confirmDeleteAll.value) {
        CarDialog(
            title = stringResource(R.string.s_voice_memory_delete_all),
            onDismissRequest = { confirmDeleteAll.value = false },
            body = stringResource(R.string.s_voice_memory_delete_all_body),
            icon = CarIcons.attention,
            actions = {
                // Cancel only clears the flag that shows the confirmation. Nothing is deleted.
                GhostButton(text = stringResource(R.string.s_cancel), onClick = { confirmDeleteAll.value = false })
                // Confirming deletes everything and then clears the flag, which closes the
                // confirmation.
                DangerButton(
                    text = stringResource(R.string.s_voice_memory_delete),
                    onClick = { model.deleteAll(); confirmDeleteAll.value = false },
                )
            },
        )
    }
}

/** String resource for a profile field's label. */
private fun fieldLabel(field: ProfileField): Int = when (field) {
    // The when is exhaustive over ProfileField with no else branch, so a new field won't compile
    // until it gets a label here.
    ProfileField.AGE -> R.string.s_voice_memory_field_age
    ProfileField.CHILDREN -> R.string.s_voice_memory_field_children
    ProfileField.TEMPERATURE -> R.string.s_voice_memory_field_temperature
    ProfileField.FAN -> R.string.s_voice_memory_field_fan
    ProfileField.NAME -> R.string.s_voice_memory_field_name
    ProfileField.MARITAL -> R.string.s_voice_memory_field_marital
    ProfileField.SPOUSE -> R.string.s_voice_memory_field_spouse
    ProfileField.HOME -> R.string.s_voice_memory_field_home
    ProfileField.WORK -> R.string.s_voice_memory_field_work
}

/** Edits one profile field, starting from its stored value. */
@Composable
private fun FieldDialog(
    field: ProfileField,
    initial: String,
    model: DriverMemoryViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on field, so the stored value only seeds the text when the dialog first opens for that
    // field; later model updates don't overwrite what is being typed.
    var text by rememberSaveable(field) { mutableStateOf(initial) }
    // Error is set only by a rejected save and cleared by any edit or pick.
    var error by remember { mutableStateOf(false) }

    // Blank clears the field; a rejected value keeps the dialog open and shows the error.
    fun save(value: String) {
        // keep's Boolean is the only signal of rejection, and onDismiss clears editField in
        // MemoryDialog. For MARITAL with no stored value the picker shows "single" but text stays
        // "", so saving without picking calls forget rather than storing "single". A value of "  "
        // for AGE is blank, so it is forgotten as well.
        if (value.isBlank()) {
            model.forget(field)
        } else if (!model.keep(field, value)) {
            error = true
            return
        }
        onDismiss()
    }

    CarDialog(
        title = stringResource(fieldLabel(field)),
        onDismissRequest = onDismiss,
        content = {
            if (field == ProfileField.MARITAL) {
                // Pick-only enum: single/married (default single).
                SegmentedControl(
                    options = listOf("single", "married"),
                    selected = text.ifBlank { "single" },
                    label = { shown(field, it) },
                    onSelect = { v -> text = v; error = false },
                )
            } else {
                // Any edit clears the error, so the warning disappears as soon as the text
                // changes.
                CarTextField(
                    value = text,
                    onValueChange = { text = it; error = false },
                    label = stringResource(fieldLabel(field)),
                    keyboardType = keyboardFor(field),
                )
            }
            if (error) {
                // Shown under either input, the text field or the marital picker, after keep
                // rejects a value.
                Text(
                    text = stringResource(R.string.s_voice_memory_bad_value),
                    color = LocalCarColors.current.warning,
                    style = LocalCarType.current.caption,
                )
            }
        },
        actions = {
            GhostButton(text = stringResource(R.string.s_close), onClick = onDismiss)
            PrimaryButton(
                text = stringResource(R.string.s_save),
                onClick = { save(text) },
            )
        },
    )
}

/**
 * AGE, CHILDREN, TEMPERATURE and FAN get a numeric keyboard; this only picks the keyboard and
 * checks no input.
 */
private fun keyboardFor(field: ProfileField): KeyboardType = when (field) {
    ProfileField.AGE, ProfileField.CHILDREN, ProfileField.TEMPERATURE, ProfileField.FAN ->
        KeyboardType.Number
    else -> KeyboardType.Text
}

/**
 * Composable because it reads string resources. For MARITAL, any value other than "married", ""
 * included, shows the single label, and every other field shows its raw value.
 */
@Composable
private fun shown(field: ProfileField, value: String): String = when (field) {
    ProfileField.MARITAL -> if (value == "married") stringResource(R.string.s_voice_memory_married)
        else stringResource(R.string.s_voice_memory_single)
    else -> value
}

private const val MEMORY_HEIGHT = 420
