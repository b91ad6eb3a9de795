package dev.landarex.core.adbkeep

import dev.landarex.core.helper.SettingValue

/**
 * How writing a keep's declared key came out. Only [Done] means the value was written
 * and read back as expected.
 */
sealed interface KeepWrite {

    /** Written and read back as 1. */
    data object Done : KeepWrite

    /** The settings provider refused the write. */
    data object ProviderRefused : KeepWrite

    /** Written, but the read back held something else, or nothing. */
    data class NotReadBack(val readBack: SettingValue?) : KeepWrite

    /** The write failed. [reason] is plain English. */
    data class Failed(val reason: String) : KeepWrite

    /** The outcome in plain English rather than the data class form. */
    fun describe(): String = when (this) {
        // Sealed interface with no else branch, so a new subtype will not compile until it gets a
        // line here. A null read back prints as "nothing".
        Done -> "written, read back 1"
        is NotReadBack -> "written, read back " + (readBack ?: "nothing")
        ProviderRefused -> "write failed: the settings provider refused it"
        is Failed -> "write failed: $reason"
    }
}
