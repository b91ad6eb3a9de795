package dev.landarex.core.adbkeep

import dev.landarex.core.helper.SettingValue

/**
 * Everything seen about adb at one moment, as one value.
 */
data class KeepInputs(
    val recordExists: Boolean,
    val permissionHeld: Boolean,
    /** The classic port answered. */
    val classicPortAnswers: Boolean,
    val adbEnabled: SettingValue?,
)
