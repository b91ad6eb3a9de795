/*
 * Forwards one captured MutableState<Boolean> to one of thirty handlers chosen by classId. Most
 * are show and hide pairs for dialogs and pickers, alongside a few toggles and the home sheet's
 * open and close. The state passed to a handler is always the one given at construction, and which
 * handler runs depends on classId alone.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState

// Action that updates a single captured state; classId selects the handler.
class HomeScreenLambda22(val state: MutableState<Boolean>, val classId: Int) : Function0<Unit> {
    override fun invoke(): Unit {
        val state = this.state
        // Values 0 to 28 each select a named handler, and any other classId, for example 29 or -1,
        // falls to closeHomeSheet.
        return when (this.classId) {
            0 -> openHomeSheet(state)
            1 -> showAssistantPicker(state)
            2 -> hideAssistantPicker(state)
            3 -> showAssistantInfo(state)
            4 -> hideAssistantInfo(state)
            5 -> toggleBatteryDetails(state)
            6 -> showChargingHistory(state)
            7 -> hideChargingHistory(state)
            8 -> showChargeTypePicker(state)
            9 -> hideChargeTypePicker(state)
            10 -> showClusterRowPicker(state)
            11 -> hideClusterRowPicker(state)
            12 -> showClusterPreview(state)
            13 -> hideClusterPreview(state)
            14 -> toggleClusterRowEdit(state)
            15 -> showDetailDialog(state)
            16 -> hideDetailDialog(state)
            17 -> showBrightnessDialog(state)
            18 -> hideBrightnessDialog(state)
            19 -> showThemeDialog(state)
            20 -> hideThemeDialog(state)
            21 -> showWallpaperDialog(state)
            22 -> hideWallpaperDialog(state)
            23 -> showChipDialog(state)
            24 -> hideChipDialog(state)
            25 -> showDriverProfileDialog(state)
            26 -> hideDriverProfileDialog(state)
            27 -> showDriverResetDialog(state)
            28 -> hideDriverResetDialog(state)
            else -> closeHomeSheet(state)
        }
    }
}
