/*
 * Reads and changes the head unit's system locale over three paths that share one CommandRunner
 * and a three-second bound per command. readout runs am get-config once and reads two properties
 * through prop, so a failed command fills only its own field. configUpdate copies the activity
 * manager's current Configuration with new locales and persists it through reflection.
 * setPersistLocale sets the property by command, then confirms it by reading it back. Results come
 * back as PrivilegedOutcome values.
 */
package dev.landarex.helper

import android.content.res.Configuration
import android.os.LocaleList
import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.language.HeadUnitLanguage
import dev.landarex.core.language.LocaleReadout

/**
 * The head unit's system language, the three ways `LocaleExperiment` tries: the reads, a
 * persistent configuration update, and the `persist.sys.locale` property.
 */
internal class LanguagePrivileged(
    private val contexts: HelperContexts,
    private val commands: CommandRunner,
) {

    /**
     * Runs getprop with the small output cap. A failed command becomes its failure outcome;
     * otherwise only the first output line is kept.
     */
    private fun prop(name: String): PrivilegedOutcome {
        val r = commands.run(HelperCommands.getProp(name), BOUND_MS, CHARS)
        return PrivilegedOutcome.ofFailedCommand(r) ?: PrivilegedOutcome.Done(r.firstLine)
    }

    /** `persist.sys.locale`, `ro.product.locale` and `am get-config`. */
    fun readout(): LocaleReadout {
        // Gets the larger 8192-character cap and keeps its whole output, unlike the property
        // reads.
        val config = commands.run(HelperCommands.amGetConfig(), BOUND_MS, CONFIG_CHARS)
        return LocaleReadout(
            persist = prop(HeadUnitLanguage.PERSIST_SYS_LOCALE),
            product = prop(HeadUnitLanguage.RO_PRODUCT_LOCALE),
            config = PrivilegedOutcome.ofFailedCommand(config) ?: PrivilegedOutcome.Done(config.output),
        )
    }

    /** Makes [config] (a locale tag list) the persistent configuration's locales. */
    fun configUpdate(config: String): PrivilegedOutcome {
        val locales = LocaleList.forLanguageTags(config)
        // An unparsable or empty tag list gives no locales, so it is refused before the activity
        // manager is touched. The echoed input is cut to NAME_LIMIT, so a 100-character string
        // shows only its first 40.
        if (locales.isEmpty) return PrivilegedOutcome.NotAllowListed("locale '${config.take(NAME_LIMIT)}'")
        val am = PlatformReflection.activityManager()
            ?: return PrivilegedOutcome.NoContext("the activity manager is not reachable")
        return try {
            val current = am.javaClass.getMethod("getConfiguration").invoke(am) as Configuration
            // Copying the current configuration keeps its other fields and replaces only the
            // locales.
            val updated = Configuration(current).apply { setLocales(locales) }
            val done = am.javaClass.getMethod("updatePersistentConfiguration", Configuration::class.java)
                .invoke(am, updated)
            // Reached only when both reflective calls returned without throwing.
            contexts.hold("locale", locales.toLanguageTags())
            PrivilegedOutcome.Done(done?.toString())
        } catch (e: Throwable) {
            // Reflective invoke wraps the platform's exception in InvocationTargetException.
            // Unwrapping it puts the real cause's class name in the message.
            val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
            PrivilegedOutcome.Unexplained("the configuration update failed: ${cause.javaClass.simpleName}")
        }
    }

    /** `setprop persist.sys.locale`, judged by reading it back. */
    fun setPersistLocale(locale: String): PrivilegedOutcome {
        // A value that setProp rejects with IllegalArgumentException is reported without running
        // any command.
        val argv = try {
            HelperCommands.setProp(HeadUnitLanguage.PERSIST_SYS_LOCALE, locale)
        } catch (e: IllegalArgumentException) {
            return PrivilegedOutcome.NotAllowListed("locale '${locale.take(NAME_LIMIT)}'")
        }
        PrivilegedOutcome.ofFailedCommand(commands.run(argv, BOUND_MS, CHARS))?.let { return it }
        val back = prop(HeadUnitLanguage.PERSIST_SYS_LOCALE)
        // A failed read-back is returned unchanged, and only a successful read is compared.
        val readBack = (back as? PrivilegedOutcome.Done)?.readBack ?: return back
        // Exact string match, so setting "en-US" but reading "en_US" gives NotReadBack.
        return if (readBack == locale) PrivilegedOutcome.Done(readBack)
        else PrivilegedOutcome.NotReadBack(HeadUnitLanguage.PERSIST_SYS_LOCALE, locale, readBack)
    }

    private companion object {
        const val BOUND_MS = 3_000L
        const val CHARS = 1024
        const val CONFIG_CHARS = 8 * 1024
        const val NAME_LIMIT = 40
    }
}
