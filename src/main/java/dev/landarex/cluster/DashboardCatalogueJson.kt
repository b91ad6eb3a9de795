package dev.landarex.cluster

import dev.landarex.core.cluster.DashPalette
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.MapRect
import dev.landarex.core.cluster.PageMemory
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.core.cluster.ThemeInfo
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Parses the answers the dashboard page returns: the catalogue of themes it
 * can draw, the palette each carries per drive look, its map rectangle, the
 * result of selecting a theme, and its runtime stats.
 *
 * Plain `org.json`, so the parse is one that ships with the platform.
 */
object DashboardCatalogueJson {

    private fun rect(o: JSONObject?): MapRect? {
        if (o == null) return null
        val r = MapRect(
            o.optDouble("x", Double.NaN), o.optDouble("y", Double.NaN),
            o.optDouble("w", Double.NaN), o.optDouble("h", Double.NaN),
        )
        // Absent fields stay NaN via optDouble's default: a field the page
        // omitted is an unknown, and an unknown never becomes an invented
        // position.
        if (listOf(r.x, r.y, r.w, r.h).any { it.isNaN() }) return null
        // A rect with all four numbers is still refused when it is not usable.
        return r.takeIf { it.isUsable }
    }

    private fun strings(o: JSONObject?): Map<String, String> {
        if (o == null) return emptyMap()
        val out = LinkedHashMap<String, String>()
        val keys = o.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            // Blank values are dropped, so no name or description is ever empty.
            o.optString(k).takeIf { it.isNotBlank() }?.let { out[k] = it }
        }
        return out
    }

    private fun theme(o: JSONObject?): ThemeInfo? {
        if (o == null) return null
        val id = o.optString("id")
        // An entry whose id fails the check is dropped whole.
        if (!DashboardSettings.isThemeId(id)) return null
        // Only looks with a palette that DashPalette.of accepts appear, so defaults may cover
        // fewer looks than DriveLook has.
        val defaults = DriveLook.entries.mapNotNull { look ->
            val p = o.optJSONObject("defaults")?.optJSONObject(look.key) ?: return@mapNotNull null
            DashPalette.of(p.optString("accent"), p.optString("secondary"),
                           p.optString("background"), p.optString("text"))?.let { look to it }
        }.toMap()
        return ThemeInfo(
            id = id,
            names = strings(o.optJSONObject("name")),
            descriptions = strings(o.optJSONObject("description")),
            defaults = defaults,
            mapRect = rect(o.optJSONObject("mapRect")),
        )
    }

    /** Parses the page's answer, parsing once more when it arrives as a JSON string. */
    private fun unwrap(raw: String?): Any? {
        // A literal null answer counts as no answer, not as a parse failure.
        if (raw.isNullOrBlank() || raw == "null") return null
        // Any parse failure yields null, the same as no answer.
        return try {
            val first = JSONTokener(raw).nextValue()
            // A result that decodes to a string holds the real JSON inside it, so it is parsed
            // again; "\"[1]\"" yields the array [1].
            if (first is String) JSONTokener(first).nextValue() else first
        } catch (_: Throwable) { null }
    }

    /** Null only when the page answered with something that is not an array. */
    fun catalogue(raw: String?): ThemeCatalogue? {
        val arr = unwrap(raw) as? JSONArray ?: return null
        val list = buildList {
            // A malformed entry is skipped rather than failing the whole list. An empty array
            // gives an empty catalogue, not null.
            for (i in 0 until arr.length()) theme(arr.optJSONObject(i))?.let { add(it) }
        }
        return ThemeCatalogue(list)
    }

    /** Null when the page produced no usable rect. */
    fun mapRect(raw: String?): MapRect? = rect(unwrap(raw) as? JSONObject)

    /** Whether `selectTheme` took, and the reason it did not when it did not. */
    fun selected(raw: String?): Selected {
        val o = unwrap(raw) as? JSONObject
            ?: return Selected(false, null, "no answer it could read")
        // A missing ok is a failure with its own reason, kept apart from an explicit false.
        if (!o.has("ok")) return Selected(false, null, "an answer without ok")
        // optString renders a JSON null as the text "null", so that text means no error here, as
        // it does for theme and lastError in stats.
        return Selected(
            ok = o.optBoolean("ok", false),
            mapRect = rect(o.optJSONObject("mapRect")),
            error = o.optString("error").takeIf { it.isNotEmpty() && it != "null" },
        )
    }

    fun stats(raw: String?): RuntimeStats? {
        val o = unwrap(raw) as? JSONObject ?: return null
        return RuntimeStats(
            fps = o.optInt("fps", 0),
            frames = o.optLong("frames", 0),
            themeId = o.optString("theme").takeIf { it.isNotEmpty() && it != "null" },
            errors = o.optInt("errors", 0),
            lastError = o.optString("lastError").takeIf { it.isNotEmpty() && it != "null" },
            // Memory stays null when the page sends no memory block.
            memory = o.optJSONObject("memory")?.let { m ->
                PageMemory(
                    usedMb = m.optInt("usedMb", 0),
                    totalMb = m.optInt("totalMb", 0),
                    limitMb = m.optInt("limitMb", 0),
                )
            },
        )
    }
}
