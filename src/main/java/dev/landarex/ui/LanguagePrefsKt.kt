@file:JvmName("LanguagePrefsKt")

package dev.landarex.ui

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/**
 * Returns a [Context] whose resources resolve to [language], or this context unchanged when
 * [language] has no tag.
 */
fun Context.withAppLanguage(language: AppLanguage): Context {
    val tag = language.tag ?: return this
    val target = Locale.forLanguageTag(tag)
    // Copies the current configuration so only locale and layout direction change.
    val config = Configuration(resources.configuration).apply {
        setLocale(target)
        // Right-to-left languages then mirror the layout too.
        setLayoutDirection(target)
    }
    // This context itself is left as it was.
    return createConfigurationContext(config)
}
