package dev.landarex.assistant

import android.content.Context

import dev.landarex.core.ai.YouTubeQuota

/**
 * The assistant's own settings:
 *
 * • **the AI server** — the premium server URL;
 * • **the voice providers** — the user's own Yandex key and client id;
 * • **the YouTube Data API key**;
 * • **the YouTube quota tracker**, persisted across restarts;
 * • the **one-shot models cleanup** flag.
 */
class AssistantPrefs(context: Context) {
    /**
     * Setters use apply(): the in-memory value changes at once, the disk write happens in the
     * background and may be lost on a crash.
     */
    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /** Whether the one-shot cleanup of model files already ran. */
    var modelsCleaned: Boolean
        get() = prefs.getBoolean(KEY_MODELS_CLEANED, false)
        set(value) { prefs.edit().putBoolean(KEY_MODELS_CLEANED, value).apply() }

    /** The AI server URL, stored trimmed and without trailing slashes; empty = not set. */
    var premiumServer: String
        get() = prefs.getString(KEY_PREMIUM_SERVER, "").orEmpty()
        set(value) { prefs.edit().putString(KEY_PREMIUM_SERVER, value.trim().trimEnd('/')).apply() }

    /** The Yandex key; empty = not set. */
    var yandexKey: String
        get() = prefs.getString(KEY_YANDEX_KEY, "").orEmpty()
        set(value) { prefs.edit().putString(KEY_YANDEX_KEY, value.trim()).apply() }

    /** The Yandex client id used with [yandexKey]; empty = not set. */
    var yandexClientId: String
        get() = prefs.getString(KEY_YANDEX_CLIENT, "").orEmpty()
        set(value) { prefs.edit().putString(KEY_YANDEX_CLIENT, value.trim()).apply() }

    /** The YouTube Data API key; empty = not set. */
    var youtubeKey: String
        get() = prefs.getString(KEY_YOUTUBE_KEY, "").orEmpty()
        set(value) { prefs.edit().putString(KEY_YOUTUBE_KEY, value.trim()).apply() }

    /** The YouTube quota tracker, stored in its encoded form. */
    var youtubeQuota: YouTubeQuota
        get() = YouTubeQuota.decode(prefs.getString(KEY_YOUTUBE_QUOTA, null))
        set(value) { prefs.edit().putString(KEY_YOUTUBE_QUOTA, value.encode()).apply() }

    companion object {
        /**
         * Renaming FILE or any key orphans stored values; getters then return their defaults:
         * false, an empty string, or the quota decoded from null.
         */
        const val FILE = "landarex.assistant"
        private const val KEY_MODELS_CLEANED = "modelsCleaned"
        private const val KEY_PREMIUM_SERVER = "premiumServer"
        private const val KEY_YANDEX_KEY = "yandexKey"
        private const val KEY_YANDEX_CLIENT = "yandexClientId"
        private const val KEY_YOUTUBE_KEY = "youtubeKey"
        /**
         * A missing quota entry is read as null, so YouTubeQuota.decode receives null on first
         * run.
         */
        private const val KEY_YOUTUBE_QUOTA = "youtubeQuota"
    }
}
