package dev.landarex.core.cluster

/**
 * Templates struck from use, each with the reason it was struck.
 */
class TemplateStrikes {
    private val struck = LinkedHashMap<String, String>()

    /**
     * Returns a copy, so callers iterate without holding the lock.
     */
    @Synchronized fun all(): Map<String, String> = LinkedHashMap(struck)
    @Synchronized fun isStruck(id: String?): Boolean = id != null && struck.containsKey(id)

    /** The replacement template is never struck; returns whether [id] was newly struck. */
    fun strike(id: String?, why: String): Boolean = synchronized(this) {
        when {
            id == null || id == RetiredTemplates.REPLACEMENT -> false
            // The first reason is kept; a repeated strike neither overwrites it nor reports true.
            struck.containsKey(id) -> false
            else -> { struck[id] = why; true }
        }
    }
}
