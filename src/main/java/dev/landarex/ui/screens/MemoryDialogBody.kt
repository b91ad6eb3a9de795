package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import dev.landarex.R
import dev.landarex.core.ai.DriverState
import dev.landarex.core.ai.ProfileField
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSwitch

// The dialog body: the memory switch, one row per profile field, then the stored lines, each with
// its delete action.
internal class MemoryDialogBody(
  private val state: DriverState,
  private val model: DriverMemoryViewModel,
  private val editing: MutableState<ProfileField?>,
) {
  @Composable
  fun ColumnScope.Content() {
    // The column is capped at 420 dp and scrolls, so many profile fields or stored lines stay
    // inside the dialog instead of stretching it.
    Column(
      modifier = Modifier.fillMaxWidth()
        .heightIn(max = 420.dp)
        .verticalScroll(rememberScrollState()),
    ) {
      // The switch only shows state.on and asks the model to change it. The new position appears
      // once state reflects the change.
      SettingSwitch(
        label = stringResource(R.string.s_voice_memory_switch),
        description = stringResource(R.string.s_voice_memory_switch_detail),
        checked = state.on,
        onCheckedChange = { model.setOn(it) },
      )
      SettingDivider()

      // Each profile field with its shown answer; tapping a row marks that field as being edited.
      ProfileField.entries.forEach { field ->
        SettingActionRow(
          label = stringResource(fieldLabel(field)),
          actionText = stringResource(R.string.s_voice_memory_change),
          value = state.profile[field]?.let { shown(field, it) }
            ?: stringResource(R.string.s_voice_memory_empty),
          onClick = { editing.value = field },
          style = ActionStyle.GHOST,
        )
      }
      SettingDivider()

      // The stored lines, each deletable on its own.
      SettingNote(stringResource(if (state.lines.isEmpty()) R.string.s_voice_memory_no_lines else R.string.s_voice_memory_lines))
      // Delete goes by position in state.lines, so each index must still match the model's list
      // when its row is tapped.
      state.lines.forEachIndexed { index, line ->
        SettingActionRow(
          label = line,
          actionText = stringResource(R.string.s_voice_memory_delete),
          onClick = { model.deleteLine(index) },
          style = ActionStyle.GHOST,
        )
      }
    }
  }
}
