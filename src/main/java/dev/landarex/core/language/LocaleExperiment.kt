package dev.landarex.core.language

import java.util.Locale

/**
 * The ranked experiment battery for putting the head unit into Russian, as pure functions.
 */
object LocaleExperiment {

    /** The mechanisms to attempt, in order. */
    val ATTEMPT_ORDER = listOf(
        Mechanism.CONFIG_UPDATE,
        Mechanism.PERSIST_PROPERTY,
    )

    enum class Mechanism { CONFIG_UPDATE, PERSIST_PROPERTY, VENDOR_SERVICE }

    enum class Outcome {
        /** The live locale reports Russian. */
        CHANGED,

        /** The locale did not move. */
        UNCHANGED,

        /** Russian is not among the available locales. */
        NO_RUSSIAN_AVAILABLE,

        /** The state after the attempt could not be read. */
        HELPER_UNREACHABLE,

        /** `persist.sys.locale` holds Russian while the live locale does not yet. */
        NEEDS_RESTART,
    }

    /**
     * Given what was read before and after, whether the helper was reachable, and whether Russian is
     * available to move to at all.
     */
    fun classify(
        before: LocaleCapture,
        after: LocaleCapture?,
        helperReachable: Boolean,
        russianAvailable: Boolean?,
    ): Outcome {
        if (!helperReachable || after == null) return Outcome.HELPER_UNREACHABLE
        if (after.configIsRussian) return Outcome.CHANGED
        if (russianAvailable == false) return Outcome.NO_RUSSIAN_AVAILABLE
        // Russian is stored in the property but was not live before.
        if (HeadUnitLanguage.isRussian(after.persistSysLocale) && !before.configIsRussian) return Outcome.NEEDS_RESTART
        return Outcome.UNCHANGED
    }

    /** Whether the device was left different from how it was found. */
    fun needsRestore(before: LocaleCapture, now: LocaleCapture): Boolean =
        before.persistSysLocale != now.persistSysLocale ||
            before.configLocale != now.configLocale

    /**
     * What to write the property back to: the persisted value, or `ro.product.locale` when the
     * property was absent.
     */
    fun localeToRestore(before: LocaleCapture): String? = before.persistSysLocale ?: before.productLocale

    private val VENDOR_LANGUAGE_WORDS = listOf("locale", "language", "lang", "")

    /** The names among [serviceNames] that mention one of the language words. */
    fun vendorLanguageCandidates(serviceNames: List<String>): List<String> =
        serviceNames.filter { name ->
            val flat = name.lowercase(Locale.ROOT)
            VENDOR_LANGUAGE_WORDS.any { it in flat }
        }
}
