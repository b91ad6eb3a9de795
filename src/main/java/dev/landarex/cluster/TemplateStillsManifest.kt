package dev.landarex.cluster

import org.json.JSONObject

/**
 * Parse `assets/cluster/previews/manifest.json` into theme id → [Entry]. The previews live under the
 * fixed `cluster/previews/` assets path, so the manifest lists only basenames. Malformed-safe: any
 * unexpected shape yields no entries.
 */
object TemplateStillsManifest {

    /** One manifest entry: the preview filename plus its source and checksum. */
    data class Entry(val image: String, val source: String, val sha256: String)

    /** A safe preview basename: no path separators or traversal, just `name.webp`/`name.png`. */
    private val FILE = Regex("^[A-Za-z0-9_-]{1,40}\\.(webp|png)$")

    /**
     * Invalid JSON or a missing "templates" object throws inside runCatching, so the result is
     * empty rather than partial.
     */
    fun parse(json: String): Map<String, Entry> = runCatching {
        val templates = JSONObject(json).getJSONObject("templates")
        val out = LinkedHashMap<String, Entry>()
        val keys = templates.keys()
        while (keys.hasNext()) {
            val id = keys.next()
            // Non-object values are skipped without failing the rest of the parse.
            val entry = templates.optJSONObject(id) ?: continue
            val image = entry.optString("image")
            // A missing or non-matching image name skips only this entry.
            if (!FILE.matches(image)) continue
            // source/sha256 are carried verbatim; they are not used to resolve the asset itself.
            out[id] = Entry(image = image, source = entry.optString("source"), sha256 = entry.optString("sha256"))
        }
        out
    }.getOrDefault(emptyMap())
}
