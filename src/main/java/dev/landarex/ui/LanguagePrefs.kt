package dev.landarex.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * The explicit in-app language choice, kept in its own preferences file. [KEY_TAG] holds an
 * [AppLanguage.tag].
 */
class LanguagePrefs(context: Context) {
    /**
     * apply() in the setter writes asynchronously, so a crash right after setting may lose the
     * choice.
     */
    private val prefs = context.getSharedPreferences("landarex.language", Context.MODE_PRIVATE)

    /**
     * A missing key reads as null, and AppLanguage.ofTag decides what that maps to.
     */
    var choice: AppLanguage
        get() = AppLanguage.ofTag(prefs.getString(KEY_TAG, null))
        set(value) { prefs.edit().putString(KEY_TAG, value.tag).apply() }

    companion object {
        private const val KEY_TAG = "tag"

        /**
         * Whether a choice is applied at once through AppCompat's per-app locales. Off: Settings
         * stores the choice and the activity picks it up when it next attaches.
         */
        const val SHIPPING = false
    }
}
