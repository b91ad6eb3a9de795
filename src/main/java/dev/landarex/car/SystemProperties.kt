package dev.landarex.car

import java.lang.reflect.Method

/**
 * System build properties, read one at a time and **by name, on demand** — never
 * enumerated.
 *
 * The seam allows a fake that returns canned values. Production reads
 * `android.os.SystemProperties` reflectively (it is a hidden API), and a value
 * that cannot be read comes back `null`.
 */
interface SystemProperties {

    /** The value of [key], or null if it is unset, blank or cannot be read. */
    operator fun get(key: String): String?

    /**
     * Reads the given [keys]. Only the keys a caller asks for are touched — there
     * is no "read everything" entry point.
     */
    fun read(keys: List<String>): Map<String, String?> =
        keys.associateWith { this[it] }

    /** Production: `android.os.SystemProperties.get(key)`, reflectively, one key
     *  at a time. Any failure yields null rather than throwing. */
    object Reflective : SystemProperties {
        /**
         * The lookup runs once on first use; if it fails, the getter stays null and every get
         * returns null.
         */
        private val getter: Method? by lazy {
            try {
                Class.forName("android.os.SystemProperties")
                    .getMethod("get", String::class.java)
            } catch (e: Throwable) {
                // Any lookup failure leaves the getter null.
                null
            }
        }

        /**
         * A blank value counts as unset, so an empty property and a missing one both read as null.
         */
        override fun get(key: String): String? = try {
            (getter?.invoke(null, key) as? String)?.takeIf { it.isNotBlank() }
        } catch (e: Throwable) {
            null
        }
    }
}
