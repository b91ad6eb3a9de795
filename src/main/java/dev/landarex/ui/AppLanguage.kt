package dev.landarex.ui

import androidx.annotation.StringRes

import dev.landarex.R

/**
 * Язык интерфейса приложения. [SYSTEM] следует системной локали, остальные пункты задают
 * язык явно.
 */
enum class AppLanguage(val tag: String?, @StringRes val label: Int) {
    /**
     * SYSTEM has a null tag, so ofTag never matches it directly; it is only reached as the
     * fallback for a null or unknown tag.
     */
    SYSTEM(null, R.string.s_settings_language_system),
    ENGLISH("en", R.string.s_language_english),
    RUSSIAN("ru", R.string.s_language_russian),
    ARMENIAN("hy", R.string.s_language_armenian);

    companion object {
        /** восстанавливает по сохранённому тегу; отсутствующему/чужому - системный. */
        fun ofTag(tag: String?): AppLanguage = entries.firstOrNull { it.tag != null && it.tag == tag } ?: SYSTEM
    }
}
