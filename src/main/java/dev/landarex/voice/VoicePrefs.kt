package dev.landarex.voice

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.safety.WindowScale
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceCommandToggles
import dev.landarex.core.voice.VoiceTrigger

/** The voice settings and the little voice state kept across restarts, in one preference file. */
class VoicePrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** The voice master switch. */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_ENABLED, value).apply()

    /** The wheel key that starts a session. */
    var triggerKeyCode: Int
        get() = prefs.getInt(KEY_TRIGGER, VoiceTrigger.DEFAULT)
        set(value) = prefs.edit().putInt(KEY_TRIGGER, value).apply()

    var wakeWord: Boolean
        get() = prefs.getBoolean(KEY_WAKE_WORD, false)
        set(value) = prefs.edit().putBoolean(KEY_WAKE_WORD, value).apply()

    var russianVoice: RussianVoice
        get() = RussianVoice.ofId(prefs.getString(KEY_RUSSIAN_VOICE, null))
        set(value) = prefs.edit().putString(KEY_RUSSIAN_VOICE, value.id).apply()

    /** The language chosen in the settings; Russian until one is chosen. */
    var voiceLanguage: SpeechLanguage
        get() = SpeechLanguage.ofWire(prefs.getString(KEY_LANGUAGE, null)) ?: SpeechLanguage.RUSSIAN
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value.wire).apply()

    /** The last wheel key seen, and when (wall clock); 0 before any. */
    var lastWheelKeySeen: Int
        get() = prefs.getInt(KEY_LAST_KEY, 0)
        set(value) = prefs.edit().putInt(KEY_LAST_KEY, value).apply()

    var lastWheelKeySeenAt: Long
        get() = prefs.getLong(KEY_LAST_KEY_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_KEY_AT, value).apply()

    val lastWheelKeySeenOrNull: Int?
        get() = if (prefs.contains(KEY_LAST_KEY)) lastWheelKeySeen else null

    /** The car's assistant defaults as captured when the voice button was taken ([dev.landarex.core.voice.AssistantCapture.encode]). */
    var capturedAssistant: String?
        get() = prefs.getString(KEY_CAPTURED, null)
        set(value) = prefs.edit().putString(KEY_CAPTURED, value).apply()

    /** The voice button was taken for this app's assistant. */
    var voiceButtonAssistant: Boolean
        get() = prefs.getBoolean(KEY_BUTTON_ASSISTANT, false)
        set(value) = prefs.edit().putBoolean(KEY_BUTTON_ASSISTANT, value).apply()

    /** The voice button has been given back to the car's assistant. */
    var voiceButtonGivenBack: Boolean
        get() = prefs.getBoolean(KEY_BUTTON_GIVEN_BACK, false)
        set(value) = prefs.edit().putBoolean(KEY_BUTTON_GIVEN_BACK, value).apply()

    /** The window position scale the last window run learned. */
    var windowScale: WindowScale
        get() = prefs.getString(KEY_WINDOW_SCALE, null)
            ?.let { name -> WindowScale.entries.firstOrNull { it.name == name } }
            ?: WindowScale.ZERO_IS_CLOSED
        set(value) = prefs.edit().putString(KEY_WINDOW_SCALE, value.name).apply()

    fun voiceCommandEnabled(command: VoiceCommand): Boolean =
        VoiceCommandToggles.isEnabled(command, overrides())

    fun setVoiceCommandEnabled(command: VoiceCommand, enabled: Boolean) {
        prefs.edit().putBoolean(KEY_COMMAND_PREFIX + command.name, enabled).apply()
    }

    fun enabledVoiceCommands(): Set<VoiceCommand> = VoiceCommandToggles.enabledCommands(overrides())

    /** The per-command switches the user has set; the others keep their defaults. */
    private fun overrides(): Map<VoiceCommand, Boolean> =
        VoiceCommand.entries
            .filter { prefs.contains(KEY_COMMAND_PREFIX + it.name) }
            .associateWith { prefs.getBoolean(KEY_COMMAND_PREFIX + it.name, false) }

    private companion object {
        const val FILE = "voice"
        const val KEY_ENABLED = "enabled"
        const val KEY_TRIGGER = "trigger_key_code"
        const val KEY_WAKE_WORD = "wake_word"
        const val KEY_RUSSIAN_VOICE = "russian_voice"
        const val KEY_LANGUAGE = "voice_language"
        const val KEY_LAST_KEY = "last_wheel_key"
        const val KEY_LAST_KEY_AT = "last_wheel_key_at"
        const val KEY_CAPTURED = "captured_assistant"
        const val KEY_BUTTON_ASSISTANT = "voice_button_assistant"
        const val KEY_BUTTON_GIVEN_BACK = "voice_button_given_back"
        const val KEY_WINDOW_SCALE = "window_scale"
        const val KEY_COMMAND_PREFIX = "command_"
    }
}
