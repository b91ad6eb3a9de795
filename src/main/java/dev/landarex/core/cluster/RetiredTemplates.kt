package dev.landarex.core.cluster

/**
 * Template ids that are retired, and the template (`t9`) that looks bound to
 * them are redirected to.
 */
object RetiredTemplates {
    const val REPLACEMENT = "t9"
    val IDS = setOf("t1", "t8", "t38", "t46", "t47", "t52", "t53", "t54", "t55")

    /**
     * Human-readable record of a redirect: groups the changed [DriveLook]s
     * under each replaced template, in theme order.
     */
    fun journalLine(replaced: Map<DriveLook, String>, to: String = REPLACEMENT): String =
        replaced.entries
            .groupBy({ it.value }, { it.key })
            .toSortedMap(RuntimeCalls.THEME_ORDER)
            .entries
            .joinToString("; ") { (from, looks) ->
                "template $from retired → $to (${looks.joinToString(", ", transform = DriveLook::key)})"
            }

    /** Outcome of [retire]: the updated settings and what was redirected. */
    data class Retirement(
        val settings: DashboardSettings,
        /** Every look that was redirected, mapped to the template that retired. */
        val replaced: Map<DriveLook, String>,
    ) {
        val changed: Boolean get() = replaced.isNotEmpty()
    }

    /** Redirects every look bound to one of [ids] to the template [to]. */
    fun retire(
        settings: DashboardSettings,
        ids: Set<String> = IDS,
        to: String = REPLACEMENT,
    ): Retirement {
        // Insertion order follows DriveLook.entries, so the journal lists looks in declaration
        // order within each template.
        val replaced = LinkedHashMap<DriveLook, String>()
        var current = settings
        DriveLook.entries.forEach { look ->
            val old = settings.looks[look] ?: return@forEach
            // Looks with no settings entry or no theme id are left unchanged.
            val id = old.themeId ?: return@forEach
            // A look already on the target is not recorded, even if the target is also in ids.
            if (id in ids && id != to) {
                replaced[look] = id
                // Reads from the original settings but writes into the accumulated copy, so every
                // redirect survives.
                current = current.with(look, old.copy(themeId = to))
            }
        }
        return Retirement(current, replaced)
    }
}
