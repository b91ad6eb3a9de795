package dev.landarex.core.translate

/**
 * Names of third-party (non-system, non-BYD) launchable apps, keyed case-insensitively.
 * Pure Kotlin, no Android references.
 */
object HomeNames {
    /** A package is third-party when it is not a system app and not a BYD package. */
    fun isThirdParty(packageName: String, system: Boolean): Boolean =
        !system && !TargetPolicy.isByd(packageName)

    /** The case-insensitive name key name sets store and look up by. */
    fun key(name: String): String = LabelText.normalise(name).lowercase()

    /** Case-folded, non-empty names of every third-party launchable app. */
    fun thirdPartyNames(apps: Iterable<LaunchableApp>): Set<String> {
        val names = HashSet<String>()
        for (app in apps) {
            if (isThirdParty(app.packageName, app.system)) {
                // An app may carry several names and each adds its own key; keys empty after
                // normalising are dropped, so the set never holds "".
                app.names.forEach { name -> key(name).takeIf(String::isNotEmpty)?.let(names::add) }
            }
        }
        return names
    }
}
