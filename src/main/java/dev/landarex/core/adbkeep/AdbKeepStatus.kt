package dev.landarex.core.adbkeep

import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.helper.SettingValue

/**
 * What is known about keeping ADB usable, at one moment: the settings as read, the helper's ADB
 * readout, the secure-settings permission, the activation record, the last keep series and the
 * last persist-port answer. Any of it may be unknown (null).
 */
data class AdbKeepStatus(
    /** The raw `adb_enabled` setting. */
    val adbEnabled: SettingValue? = null,
    /** BYD's wireless-ADB switch, `persist.sys.adb.wiress.enable`, as read. */
    val wiressEnable: String? = null,
    /** `sys.connect.adb.wiress`, as read. */
    val wiressConnect: String? = null,
    /** The helper's ADB readout. */
    val readout: AdbHealthReadout? = null,
    /** Whether `WRITE_SECURE_SETTINGS` is held now. */
    val permissionHeld: Boolean? = null,
    /** Whether `WRITE_SECURE_SETTINGS` was held once and is gone. */
    val permissionLost: Boolean? = null,
    val record: AdbActivationRecord? = null,
    val series: KeepSeries? = null,
    val persistPort: PersistPortAnswer? = null,
    /** The recovery state, already rendered. */
    val recovery: String? = null,
) {
    /** The notes that apply, in [KeepNote] order. */
    fun notes(): List<KeepNote> = KeepNote.values().filter { note ->
        when (note) {
            KeepNote.BYD_SWITCH_OFF -> wiressEnable?.trim() == "0" || wiressEnable?.trim() == "false"
            KeepNote.RESTORED_BY_DRIVELAB -> series?.verdict == KeepVerdict.RESTORED
            KeepNote.PERMISSION_LOST -> permissionLost == true
        }
    }
}
