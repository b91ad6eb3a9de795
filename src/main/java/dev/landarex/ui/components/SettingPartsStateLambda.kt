package dev.landarex.ui.components

import androidx.compose.runtime.MutableState

/** Click handler that updates a remembered state; [classId] selects the handler. */
class SettingPartsStateLambda(private val state: MutableState<Boolean>, private val classId: Int) : () -> Unit {
    override fun invoke() {
        // classId 0 runs openHelp, 1 runs dismissHelp, and every other value runs
        // dismissHelpSheet.
        when (classId) {
            0 -> SettingPartsKt.openHelp(state)
            1 -> SettingPartsHelpRow3.dismissHelp(state)
            else -> SettingPartsKt.dismissHelpSheet(state)
        }
    }
}
