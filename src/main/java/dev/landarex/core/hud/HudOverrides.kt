/*
 * Turns a line-based key=value text into a HudOverrides snapshot, keeping the constructor defaults
 * for anything absent. parse trims each line, drops blank lines and lines starting with # or //,
 * lowercases keys and folds the rest into a map where a later duplicate key replaces an earlier
 * one. Typed reads then pull gateway ids, widget ids, guidance sources and phrase rules from that
 * map. appliedKeys records every key in the map, including keys no field reads.
 */
package dev.landarex.core.hud

/**
 * Overridable HUD settings read from a line-based "key=value" file. A missing, blank or
 * unparseable file means the compiled defaults hold.
 *
 * [appliedKeys] lists every key that was read from the file.
 */
data class HudOverrides(
    val addressing: GatewayAddressing = GatewayAddressing.COMPILED,
    val gatewayPackage: String = "com.ts.car.someip.service",
    val gatewayClass: String = "com.ts.car.someip.service.SomeIpServerService",
    val widgets: ScreenWidgetIds = ScreenWidgetIds(),
    val guidanceSources: List<String> = HudSupport.DEFAULT_GUIDANCE_SOURCES,
    /** Phrase tables, replaceable through phrase.screen.* / phrase.notification.* keys. */
    val screenPhrases: PhraseTable = PhraseTable.starter(),
    val notificationPhrases: PhraseTable = PhraseTable.starter(),
    val appliedKeys: List<String> = emptyList(),
) {
    companion object {
        const val FILE_NAME = "hud-overrides.properties"

        // Phrase rules are keys of the form <prefix><code>=a|b|c.
        private fun phraseRules(map: Map<String, String>, prefix: String): List<PhraseRule>? =
            map.entries.mapNotNull { (key, value) ->
                if (!key.startsWith(prefix)) return@mapNotNull null
                // A key whose suffix is not an integer, such as phrase.screen.x, contributes no
                // rules.
                val code = key.removePrefix(prefix).trim().toIntOrNull() ?: return@mapNotNull null
                // The value is split into one rule per phrase, all sharing the key's code:
                // "phrase.screen.3=a| |b" yields rules a and b with code 3.
                value.split('|').map { it.trim() }.filter { it.isNotEmpty() }
                    .map { PhraseRule(it, code) }
            }.flatten().takeIf { it.isNotEmpty() }

        fun parse(text: String?): HudOverrides {
            if (text.isNullOrBlank()) return HudOverrides()
            val map = text.lineSequence()
                .map { it.trim() }
                .filter { it.isNotEmpty() && !it.startsWith("#") && !it.startsWith("//") }
                .mapNotNull { line ->
                    val sep = line.indexOf('=')
                    // A line with no '=' or with '=' first has no key and is dropped. Only the
                    // first '=' splits, so "a=b=c" maps a to "b=c".
                    if (sep <= 0) null
                    else line.substring(0, sep).trim().lowercase() to line.substring(sep + 1).trim()
                }
                .toMap()
            // Text made only of comments or keyless lines returns plain defaults with an empty
            // appliedKeys.
            if (map.isEmpty()) return HudOverrides()

            fun int(key: String, default: Int) =
                map[key]?.trim()?.toIntOrNull() ?: default
            // Values are already trimmed, so an empty value such as "gateway.class=" keeps the
            // default.
            fun str(key: String, default: String) =
                map[key]?.takeIf { it.isNotEmpty() } ?: default

            // An id that is missing or that parseId cannot read falls back to its fixed compiled
            // number.
            val addressing = GatewayAddressing(
                serviceId = GatewayAddressing.parseId(map["gateway.serviceid"])
                    ?: 3097367205183488L,
                topicId = GatewayAddressing.parseId(map["gateway.topicid"])
                    ?: 1127042368241665L,
            )
            val widgets = ScreenWidgetIds(
                manoeuvre = str("screen.manoeuvre", ""),
                distance = str("screen.distance", ""),
                distanceUnit = str("screen.distanceunit", ""),
                nextRoad = str("screen.nextroad", ""),
                arrivalTime = str("screen.arrivaltime", ""),
                routeRemainingDistance = str("screen.routeremainingdistance", ""),
                routeRemainingTime = str("screen.routeremainingtime", ""),
                speedLimit = str("screen.speedlimit", ""),
                roundaboutExit = str("screen.roundaboutexit", ""),
                hazard = str("screen.hazard", ""),
                hazardDistance = str("screen.hazarddistance", ""),
            )
            // "a, ,b" gives [a, b]. A value with no non-empty entries falls back to the default
            // sources.
            val sources = map["sources"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
                ?.takeIf { it.isNotEmpty() } ?: HudSupport.DEFAULT_GUIDANCE_SOURCES

            val screenRules = phraseRules(map, "phrase.screen.")
            val notificationRules = phraseRules(map, "phrase.notification.")

            // When no rules carry a prefix, the starter table comes from a fresh default instance.
            return HudOverrides(
                addressing = addressing,
                gatewayPackage = str("gateway.package", "com.ts.car.someip.service"),
                gatewayClass = str("gateway.class", "com.ts.car.someip.service.SomeIpServerService"),
                widgets = widgets,
                guidanceSources = sources,
                screenPhrases = screenRules?.let { dev.landarex.core.hud.PhraseTable(it) }
                    ?: HudOverrides().screenPhrases,
                notificationPhrases = notificationRules?.let { dev.landarex.core.hud.PhraseTable(it) }
                    ?: HudOverrides().notificationPhrases,
                appliedKeys = map.keys.toList(),
            )
        }
    }
}
