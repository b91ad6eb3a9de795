package dev.landarex.translate

import android.content.Context
import android.util.Log
import dev.landarex.core.net.ServerUrls
import dev.landarex.core.translate.Dictionary
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.io.readText
import kotlin.io.use
import kotlin.io.writeText
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * Owns the ru→en TTS dictionary: loads the on-disk cache synchronously at
 * construction, refreshes it from [ASSET_URL] every [REFRESH_INTERVAL_MS]
 * once started, and publishes readiness as [state].
 */
class DictionaryStore(context: Context, private val scope: CoroutineScope) {

    companion object {
        const val TAG = "LandaRex.translate"

        val ASSET_URL: String get() = ServerUrls.of("dictionary-ru", "https://api.translate-assets.example") + "/assets/tts/ru-en-dictionary.json"
        const val FILE_NAME = "ru-en-dictionary.json"

        /** Proactive refresh cadence once started (6h). */
        const val REFRESH_INTERVAL_MS = 6 * 60 * 60 * 1000L

        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000

        private fun table(json: JSONObject?): Map<String, String> {
            // LinkedHashMap keeps the file's key order; blank or non-string values are skipped.
            if (json == null) return emptyMap()
            val out = LinkedHashMap<String, String>(json.length())
            for (key in json.keys()) {
                // Numbers, booleans and nested objects are dropped rather than converted to text.
                val value = json.opt(key) as? String ?: continue
                if (value.isNotBlank()) out[key] = value
            }
            return out
        }

        /**
         * Parse a downloaded/cached dictionary file. Tolerates unknown
         * top-level keys and either sub-table missing.
         */
        fun parseDictionary(text: String): Dictionary {
            // Malformed text throws here. Both callers wrap the call in runCatching.
            val root = JSONObject(text)
            return Dictionary.of(
                version = root.optInt("version", 0),
                updatedAt = root.optLong("updatedAt", 0L),
                entries = table(root.optJSONObject("entries")),
                short = table(root.optJSONObject("short")),
            )
        }

        /**
         * Serialize a dictionary to the wire format (the inverse of
         * [parseDictionary]).
         */
        fun serializeDictionary(dictionary: Dictionary, target: String = "ru"): String {
            val root = JSONObject()
                .put("version", dictionary.version)
                .put("updatedAt", dictionary.updatedAt)
                .put("source", "en")
                .put("target", target)
            root.put(
                "entries",
                JSONObject().also { entries -> dictionary.entries.forEach { (k, v) -> entries.put(k, v) } },
            )
            // Omitting "short" when empty still round-trips, since parsing treats a missing table
            // as empty.
            if (dictionary.shortForms.isNotEmpty()) {
                root.put(
                    "short",
                    JSONObject().also { short -> dictionary.shortForms.forEach { (k, v) -> short.put(k, v) } },
                )
            }
            return root.toString()
        }
    }

    private val cacheFile = File(File(context.filesDir, "translation"), FILE_NAME)

    /**
     * Replaced as a whole by fetchOnce while other threads read it through dictionary().
     */
    @Volatile
    private var live: Dictionary = readCache() ?: Dictionary.EMPTY

    /**
     * Seeded from the disk cache, so observers see Ready before any fetch when a cache exists.
     */
    private val _state = MutableStateFlow(stateOf(live))
    val state: StateFlow<DictionaryState> = _state.asStateFlow()

    @Volatile
    private var fetching = false

    @Volatile
    private var refreshJob: Job? = null

    /** Parse a downloaded dictionary file — see [parseDictionary]. */
    private fun parse(text: String): Dictionary = parseDictionary(text)

    /** Serialize to the wire format — see [serializeDictionary]. */
    private fun serialize(dictionary: Dictionary): String = serializeDictionary(dictionary)

    /**
     * Any read or parse error yields null, so a corrupt cache leaves the store empty instead of
     * failing construction.
     */
    private fun readCache(): Dictionary? = runCatching {
        if (cacheFile.isFile) parse(cacheFile.readText()) else null
    }.getOrNull()

    /** True when the dictionary cache file exists on disk. */
    fun cached(): Boolean = runCatching { cacheFile.isFile }.getOrDefault(false)

    private fun writeCache(dictionary: Dictionary) {
        cacheFile.parentFile?.mkdirs()
        cacheFile.writeText(serialize(dictionary))
    }

    private fun stateOf(dictionary: Dictionary): DictionaryState = if (dictionary.isEmpty) {
        DictionaryState.Absent
    } else {
        DictionaryState.Ready(dictionary.size, dictionary.version)
    }

    /** The live dictionary view (cache-loaded, possibly freshening under it). */
    fun dictionary(): Dictionary = live

    /** Begin proactive refreshing; a no-op if already running. */
    fun start() {
        if (refreshJob?.isActive == true) return
        refreshJob = scope.launch {
            // Fetches immediately on start, then every 6h. Cancelling during the delay ends the
            // loop.
            while (isActive) {
                fetchOnce()
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    /** Cancel the proactive refresh loop. */
    fun stop() {
        refreshJob?.cancel()
        // Clearing the job lets a later start() launch a fresh loop.
        refreshJob = null
    }

    /**
     * Download the dictionary, merge it with the live dictionary, persist
     * the merged result, and publish it.
     */
    private suspend fun fetchOnce() {
        // Skips this round when a fetch is already in progress, so two downloads never merge at
        // once.
        if (fetching) return
        fetching = true
        try {
            val remote = withContext(Dispatchers.IO) {
                runCatching { download() }
                    .onFailure { Log.w(TAG, "dictionary fetch failed", it) }
                    .getOrNull()
            } ?: return
            // On download failure or a non-200 response the return above exits early, and the
            // finally block still clears the flag.
            val merged = Dictionary.merge(live, remote)
            live = merged
            // The live dictionary and state are updated even when the cache write fails, because
            // write errors are swallowed here.
            withContext(Dispatchers.IO) { runCatching { writeCache(merged) } }
            _state.value = stateOf(merged)
            Log.i(TAG, "dictionary ready: ${merged.size} entries, version ${merged.version}")
        } finally {
            fetching = false
        }
    }

    private fun download(): Dictionary? {
        val conn = URL(ASSET_URL).openConnection() as HttpURLConnection
        conn.connectTimeout = CONNECT_TIMEOUT_MS
        conn.readTimeout = READ_TIMEOUT_MS
        conn.setRequestProperty("Accept", "application/json")
        try {
            // The body is not read unless the status is 200, and the finally block disconnects
            // either way.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            return parse(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
        } finally {
            conn.disconnect()
        }
    }
}
