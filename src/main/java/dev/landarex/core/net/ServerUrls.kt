package dev.landarex.core.net

/**
 * The base URL of each outside host the app calls, one setting per host: the JVM system property
 * `landarex.server.<name>` when it is set and not blank, else the address the calling code names.
 *
 * Names: licence, assistant, support, support-api, dictionary-ru, dictionary-hy, weather, wikipedia
 * (`{wiki}` stands for the wiki's language), youtube, receiver, vosk, armenian-model; and, for the
 * head unit, adb-port (AdbClient's port, AdbKeeper's probe) and system-bin (the helper's /system/bin, BoundedCommand).
 */
object ServerUrls {

    const val PREFIX = "landarex.server."

    /** The base URL set for [name], or [default]. */
    @JvmStatic
    fun of(name: String, default: String): String =
        System.getProperty(PREFIX + name)?.takeIf { it.isNotBlank() } ?: default
}
