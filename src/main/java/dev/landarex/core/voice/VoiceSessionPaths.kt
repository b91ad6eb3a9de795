package dev.landarex.core.voice

/**
 * The press each voice entry path reports.
 */
internal val VoiceEntry.press: VoicePress
    get() = when (this) {
        // With no else branch, a new entry path will not compile until it is mapped here.
        VoiceEntry.WHEEL_KEY -> VoicePress.WHEEL
        VoiceEntry.ASSIST -> VoicePress.ASSIST
        VoiceEntry.ON_SCREEN -> VoicePress.SCREEN
        VoiceEntry.WAKE_WORD -> VoicePress.WAKE
    }
