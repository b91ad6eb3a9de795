package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import dev.landarex.R
import dev.landarex.core.setup.BackgroundWork
import dev.landarex.platform.BackgroundWorkPage
import dev.landarex.platform.SelfStartReminderPrefs
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType

/**
 * Card with a shortcut that opens the background-work / self-start settings
 * page via [BackgroundWorkPage.open].
 */
@Composable
fun BackgroundSelfStartCard(modifier: Modifier = Modifier) {
  val context = LocalContext.current
  // rememberSaveable keeps the last result across activity recreation, so the fallback note
  // survives a configuration change instead of disappearing.
  val result = rememberSaveable { mutableStateOf<BackgroundWork.Opened?>(null) }
  // Keyed on state and context so recompositions reuse the same callback.
  val onOpen =
      remember(result, context) { { result.value = BackgroundWorkPage.open(context) } }
  BydCard(modifier.fillMaxWidth()) {
    Column(
        Modifier.padding(vertical = Space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      SettingActionRow(
          title = stringResource(R.string.s_selfstart_title),
          buttonText = stringResource(R.string.s_selfstart_open),
          onClick = onOpen,
          description = stringResource(R.string.s_selfstart_subtitle),
          icon = CarIcons.power,
      )
      // When the BYD screen couldn't be opened, show the fallback wording
      // as an inline note.
      result.value?.let { opened ->
        fallbackWords(opened)?.let { note -> SettingNote(stringResource(note)) }
      }
    }
  }
}

/**
 * Reminder dialog pointing the user to the self-start settings page, shown
 * while [SelfStartReminderPrefs.shows] says so and acknowledged through
 * either button.
 */
@Composable
fun SelfStartReminderDialog() {
  val context = LocalContext.current
  val prefs = remember { SelfStartReminderPrefs(context.applicationContext) }

  // Read once when first composed; later changes to the prefs don't reopen or close an
  // already-composed dialog.
  var shouldShow by remember { mutableStateOf(prefs.shows()) }
  // Set only when opening the page fell back; the dialog then stays open
  // with the fallback wording.
  var result by remember { mutableStateOf<BackgroundWork.Opened?>(null) }

  if (!shouldShow) return

  val colors = LocalCarColors.current
  val ty = LocalCarType.current
  val fallbackStringRes = result?.let { fallbackWords(it) }
  val onDismiss = remember(prefs) { { prefs.acknowledge(); shouldShow = false } }
  val onOpen =
      remember(prefs, context) {
        {
          // Acknowledged before opening, so the reminder won't come back whichever screen opens.
          prefs.acknowledge()
          val opened = BackgroundWorkPage.open(context)
          // The dialog closes only when the BYD screen opened; otherwise it stays up to show the
          // fallback wording.
          if (fallbackWords(opened) == null) {
            shouldShow = false
          } else {
            result = opened
          }
        }
      }
  // Outside taps and back are ignored, so the reminder can only be acknowledged through a button.
  CarDialog(
      title = stringResource(R.string.s_selfstart_updated_title),
      onDismissRequest = { /* only the buttons close this dialog */ },
      body = stringResource(R.string.s_selfstart_updated_body),
      icon = CarIcons.power,
      content =
          fallbackStringRes?.let { res ->
            { Text(stringResource(res), color = colors.textSecondary, style = ty.label) }
          },
      actions = {
        GhostButton(stringResource(R.string.s_done), onDismiss)
        if (fallbackStringRes == null) {
          // Hidden once a fallback was shown, leaving only Done instead of retrying the same
          // failed open.
          PrimaryButton(
              stringResource(R.string.s_selfstart_open),
              onOpen,
              icon = CarIcons.openInNew,
          )
        }
      },
  )
}

/**
 * Shared between [BackgroundSelfStartCard] and [SelfStartReminderDialog] so
 * the two surfaces phrase the fallback identically.
 *
 * Returns null when the BYD screen was opened, the app-details fallback note
 * when Android's app-details screen was opened instead, and the "unavailable"
 * note otherwise.
 */
private fun fallbackWords(opened: BackgroundWork.Opened): Int? =
    when {
      // This check runs first, so APP_DETAILS_INSTEAD gets its note only when it also reports the
      // BYD screen missing.
      !opened.saysBydScreenMissing -> null
      opened == BackgroundWork.Opened.APP_DETAILS_INSTEAD ->
          R.string.s_onboard_background_fallback
      else -> R.string.s_onboard_background_unavailable
    }
