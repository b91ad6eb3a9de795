package dev.landarex.core.hud

/**
 * Pure helpers for the colon-separated component lists kept in Android's secure settings.
 * They have no side effects, so they can be tested without a device or Android services.
 */
object SecureSettingsList {

    /** The colon-separated list of enabled accessibility services. */
    const val ACCESSIBILITY_SERVICES: String = "enabled_accessibility_services"

    /** The `accessibility_enabled` master switch. */
    const val ACCESSIBILITY_ENABLED: String = "accessibility_enabled"

    /** The colon-separated list of enabled notification listeners. */
    const val NOTIFICATION_LISTENERS: String = "enabled_notification_listeners"

    const val SEPARATOR: String = ":"

    /**
     * Parse a raw colon-separated settings value into its entries. `null` maps to an empty list
     * rather than an error. Entries are trimmed and empty ones dropped.
     */
    fun entries(settings: String?): List<String> {
        if (settings == null) return emptyList()
        // Entries can never contain the separator themselves.
        return settings.split(SEPARATOR)
            .map { it.trim() }
            .filter { it.isNotEmpty() }
    }

    /** Whether [component] is present in [settings]. Absent settings count as absent, not an error. */
    fun contains(settings: String?, component: String): Boolean = component in entries(settings)

    /**
     * Add [component] if it isn't already present. **Idempotent**: if the entry is already there,
     * the parsed entries are joined back unchanged rather than appending a duplicate.
     */
    fun add(settings: String?, component: String): String {
        // A blank entry would vanish on the next parse.
        require(component.isNotBlank()) { "a component name is required" }
        val current = entries(settings)
        // Rejoining still normalises the value, so " a::b" with "a" comes back as "a:b".
        if (component in current) return current.joinToString(SEPARATOR)
        return (current + component).joinToString(SEPARATOR)
    }

    /**
     * Remove [component] exactly, leaving every other entry — and their order — intact. Removing
     * an absent component is a harmless no-op.
     */
    fun remove(settings: String?, component: String): String {
        // Matches against trimmed entries, so a component with surrounding spaces never matches. A
        // null setting yields "".
        return entries(settings).filterNot { it == component }.joinToString(SEPARATOR)
    }

    /**
     * The ordered values to write to take [component] down and bring it back again. When the
     * component is present, that is a remove followed by an add; otherwise a single add.
     */
    fun rebindPlan(settings: String?, component: String): List<String> {
        val detached = remove(settings, component)
        val attached = add(detached, component)
        // Checks the original settings, not the detached value. Present entries end up moved to
        // the end, e.g. "a:b:c" with "b" gives ["a:c", "a:c:b"].
        return if (component in entries(settings)) listOf(detached, attached) else listOf(attached)
    }
}
