/*
 * Builds the voice assistant settings screen in Compose. The main section reads assistant state
 * from the view model and draws nothing unless premium is on. It has a show/hide toggle for an
 * advanced group with key fields and a licences row. Key edits stay in local composable state
 * until the save row passes them to the view model. The licence dialog reads a bundled raw text
 * resource, and two places can open it: the section and a standalone row, each with its own
 * saveable open flag.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.assistant.AssistantUi
import dev.landarex.ui.AssistantViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType

/** Maximum height of the scrollable notices text. */
private val NOTICES_HEIGHT = 420.dp

/**
 * The voice assistant settings group. Shown only once [AssistantUi.premium]
 * is on; the advanced keys and the licence notices sit behind an
 * "Advanced" show/hide row.
 */
@Composable
fun AssistantSection(model: AssistantViewModel) {
    val ui by model.ui.collectAsStateWithLifecycle()
    // Both flags are created before the premium check, so they stay remembered while the section
    // is hidden. They also survive configuration changes.
    var showAdvanced by rememberSaveable { mutableStateOf(false) }
    var showLicences by rememberSaveable { mutableStateOf(false) }
    // With premium off, the section returns before drawing anything, so no divider, note or row
    // appears.
    if (!ui.premium) return
    SettingDivider()
    SettingSubhead(stringResource(R.string.s_ai_title_premium))
    SettingNote(stringResource(R.string.s_ai_privacy_premium))
    SettingNote(stringResource(R.string.s_ai_tier_premium))
    VoiceMemorySection()
    SettingActionRow(
        stringResource(R.string.s_ai_advanced),
        stringResource(if (showAdvanced) R.string.s_ai_hide else R.string.s_ai_show),
        onClick = { showAdvanced = !showAdvanced },
        style = ActionStyle.GHOST,
        icon = CarIcons.diagnostics,
    )
    // Advanced gets only a callback that opens the dialog. The dialog itself is composed from this
    // section, so it stays open even after the advanced group is hidden.
    if (showAdvanced) Advanced(ui, model, showLicences = { showLicences = true })
    if (showLicences) VoiceNoticesDialog { showLicences = false }
}

/**
 * Advanced group, revealed by the single "Advanced" row: the optional
 * service keys and the licence row. [showLicences] is hoisted to
 * [AssistantSection] so the licences dialog is shown from there.
 */
@Composable
private fun Advanced(ui: AssistantUi, model: AssistantViewModel, showLicences: () -> Unit) {
    SettingNote(stringResource(R.string.s_ai_keys_note))
    // The remember is keyed on the stored client ID, so a new stored ID resets the field while
    // local edits otherwise persist. Hiding the advanced group drops this state and all three
    // fields.
    var yandex by remember(ui.yandexClientId) { mutableStateOf(ui.yandexClientId) }
    // The secret and YouTube fields always start empty instead of showing stored values. Their
    // labels switch to the "set" wording when a stored value exists.
    var yandexSecret by remember { mutableStateOf("") }
    var youtubeKey by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CarTextField(
            value = yandex,
            onValueChange = { yandex = it },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(R.string.s_ai_yandex_client),
        )
        CarTextField(
            value = yandexSecret,
            onValueChange = { yandexSecret = it },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(
                if (ui.yandexKeySet) R.string.s_ai_yandex_key_set else R.string.s_ai_yandex_key,
            ),
        )
        CarTextField(
            value = youtubeKey,
            onValueChange = { youtubeKey = it },
            modifier = Modifier.fillMaxWidth(),
            label = stringResource(
                if (ui.youtubeKeySet) R.string.s_ai_youtube_key_set else R.string.s_ai_youtube_key,
            ),
        )
    }
    // With ID "abc", a blank secret and YouTube key "k1", saving calls setYandex("abc", null) and
    // then setYoutubeKey("k1"). Afterwards both secret fields are emptied, and the ID field keeps
    // its text.
    SettingActionRow(
        title = stringResource(R.string.s_ai_keys_save_title),
        buttonText = stringResource(R.string.s_ai_save),
        onClick = {
            // A blank secret or key leaves the stored one untouched.
            model.setYandex(yandex, yandexSecret.takeIf { it.isNotBlank() })
            if (youtubeKey.isNotBlank()) model.setYoutubeKey(youtubeKey)
            yandexSecret = ""
            youtubeKey = ""
        },
    )
    // Removes all stored keys.
    SettingActionRow(
        title = stringResource(R.string.s_ai_keys_clear_title),
        buttonText = stringResource(R.string.s_ai_clear),
        onClick = {
            model.setYandex("", "")
            model.setYoutubeKey("")
            yandex = ""
        },
        style = ActionStyle.GHOST,
    )
    // This row only calls back to the section, which owns the dialog flag.
    SettingActionRow(
        title = stringResource(R.string.s_ai_licences),
        buttonText = stringResource(R.string.s_ai_open),
        onClick = showLicences,
        style = ActionStyle.GHOST,
    )
}

/**
 * The bundled open-source notices, read once from a raw resource and shown
 * in a scrollable dialog.
 */
@Composable
private fun VoiceNoticesDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The text is read once while the dialog stays composed; closing and reopening the dialog
    // reads the file again. The use block closes the reader even if reading throws.
    val notices = remember {
        context.resources
            .openRawResource(R.raw.assistant_notices)
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
    }
    CarDialog(
        title = stringResource(R.string.s_ai_licences),
        onDismissRequest = onDismiss,
        actions = { GhostButton(stringResource(R.string.s_ai_close), onDismiss) },
    ) {
        // The text is limited to 420 dp of height, and anything longer scrolls inside that limit.
        // Shorter notices take only the height they need.
        Text(
            text = notices,
            style = LocalCarType.current.label,
            color = LocalCarColors.current.textSecondary,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = NOTICES_HEIGHT)
                .verticalScroll(rememberScrollState()),
        )
    }
}

/**
 * A standalone row that opens the licence notices dialog.
 */
@Composable
fun VoiceNoticesRow() {
    // This flag is separate from the section's own flag, so the row can be placed without an
    // assistant view model.
    var showLicences by rememberSaveable { mutableStateOf(false) }
    SettingActionRow(
        title = stringResource(R.string.s_ai_licences),
        buttonText = stringResource(R.string.s_ai_open),
        onClick = { showLicences = true },
        style = ActionStyle.GHOST,
    )
    // The close button and the dialog's dismiss request both call the same lambda, which clears
    // this flag.
    if (showLicences) VoiceNoticesDialog { showLicences = false }
}
