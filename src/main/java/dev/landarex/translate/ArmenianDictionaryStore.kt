/*
 * Keeps one Armenian dictionary in memory, seeded from the copy on disk when the store is built,
 * and refreshes it over HTTP on the caller's scope once start is called. Each fetch is sorted into
 * a status, an error or a body by fetch, then handled by take. Only a body that parses changes
 * anything: it is merged over the live copy, written back to disk and published through state.
 * Refusals and failures only set lastFetch and log. stop cancels the loop.
 */
package dev.landarex.translate

import android.content.Context
import android.util.Log
import dev.landarex.core.net.ServerUrls
import dev.landarex.core.translate.Dictionary
import dev.landarex.core.translate.DictionaryFetch
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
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
import org.json.JSONException

/**
 * The Armenian vocabulary (`hy-en-dictionary.json`), refreshed every 6 h and
 * kept as a last-good copy on disk so a failed fetch never loses what was
 * already loaded.
 */
internal class ArmenianDictionaryStore(
    context: Context,
    private val scope: CoroutineScope,
) {
    /**
     * The file sits in a translation folder under filesDir; writeCache creates that folder when it
     * is first needed.
     */
    private val cacheFile =
        File(File(context.filesDir, "translation"), FILE_NAME)

    /** Empty until a cached copy is read or the first fetch parses. */
    @Volatile
    private var live: Dictionary = readCache() ?: Dictionary.EMPTY

    /**
     * Seeded from whatever readCache returned, so a cached copy reports Ready before any network
     * call.
     */
    private val _state = MutableStateFlow<DictionaryState>(stateOf(live))
    val state: StateFlow<DictionaryState> = _state.asStateFlow()

    /** What the last fetch did. */
    @Volatile
    var lastFetch: DictionaryFetch? = null
        private set

    @Volatile
    private var refreshJob: Job? = null

    /**
     * Set for the whole of fetchOnce, so a call that starts while another is running returns at
     * once.
     */
    @Volatile
    private var fetching = false

    /** True when a last-good copy is on disk. */
    fun cached(): Boolean = runCatching { cacheFile.isFile }.getOrDefault(false)

    /** The live vocabulary.  Empty, not null, when there is none. */
    fun dictionary(): Dictionary = live

    /** Start the 6 h refresher. */
    fun start() {
        // A job that is still active means the loop already runs, so a repeat start does nothing;
        // a cancelled or finished job is replaced.
        refreshJob?.takeIf { it.isActive }?.let { return }
        refreshJob = scope.launch {
            while (isActive) {
                fetchOnce()
                // The first fetch runs at once, and each later one follows 21,600,000 ms after the
                // previous one ends.
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    fun stop() {
        refreshJob?.cancel()
        refreshJob = null
    }

    private suspend fun fetchOnce() {
        if (fetching) return
        fetching = true
        try {
            val fetched = withContext(Dispatchers.IO) { fetch() }
            // take also runs on IO because it may write the cache file.
            withContext(Dispatchers.IO) { take(fetched) }
        } finally {
            fetching = false
        }
    }

    /**
     * Any exception from opening, casting or reading becomes Fetched.Error, so nothing thrown here
     * escapes into the refresh loop.
     */
    private fun fetch(): Fetched = runCatching {
        val connection = URL(ASSET_URL).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            connection.setRequestProperty("Accept", "application/json")
            val code = connection.responseCode
            // Only 200 reads a body; any other code, such as 500, becomes Status without reading
            // the stream.
            when (code) {
                HttpURLConnection.HTTP_OK -> {
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    Fetched.Body(body)
                }

                else -> Fetched.Status(code)
            }
        } finally {
            // Runs whether reading succeeded or threw.
            connection.disconnect()
        }
    }.getOrElse { Fetched.Error(it) }

    /** Merge a fetch over the live copy and persist the result. */
    internal fun take(fetched: Fetched) { when (fetched) {
        is Fetched.Status -> {
            lastFetch = DictionaryFetch.Refused(fetched.code)
            // 404 means the dictionary is not published yet; it gets its own
            // log line apart from other refusals.
            if (fetched.code == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.i(TAG, "Armenian dictionary not published yet (404); missing labels stay Russian")
            } else {
                Log.w(TAG, "Armenian dictionary refused: HTTP ${fetched.code}")
            }
        }

        is Fetched.Error -> {
            // Only the exception's class name is kept, not its message.
            lastFetch = DictionaryFetch.Failed(fetched.error::class.java.simpleName)
            Log.w(TAG, "Armenian dictionary fetch failed: ${fetched.error::class.java.simpleName}")
        }

        is Fetched.Body -> {
            val parsed = runCatching { DictionaryStore.parseDictionary(fetched.text) }
                .getOrElse {
                    lastFetch = DictionaryFetch.Failed(it::class.java.simpleName)
                    Log.w(TAG, "Armenian dictionary could not be read: ${it::class.java.simpleName}")
                    // A body that fails to parse leaves live, the cache and state untouched.
                    return@take
                }
            // Merge, never replace: anything the server dropped keeps its last
            // good value.
            val merged = Dictionary.merge(live, parsed)
            // live changes before the disk write, so a failed write still leaves the new data in
            // use in this process.
            live = merged
            runCatching { writeCache(merged) }
                .onFailure { Log.w(TAG, "Armenian dictionary not cached: ${it::class.java.simpleName}") }
            // Published even when the cache write failed.
            _state.value = stateOf(merged)
            lastFetch = DictionaryFetch.Loaded
            Log.i(TAG, "Armenian dictionary ready: ${merged.size} entries, version ${merged.version}")
        }
    } }

    private fun readCache(): Dictionary? = runCatching {
        // A missing file and an unreadable one both give null, and the constructor then falls back
        // to EMPTY.
        if (cacheFile.isFile) DictionaryStore.parseDictionary(cacheFile.readText()) else null
    }.getOrNull()

    @Throws(IOException::class, JSONException::class)
    private fun writeCache(dictionary: Dictionary) {
        cacheFile.parentFile?.mkdirs()
        cacheFile.writeText(DictionaryStore.serializeDictionary(dictionary, TARGET))
    }

    /**
     * An empty dictionary maps to Absent; any other maps to Ready with its size and version.
     */
    private fun stateOf(dictionary: Dictionary): DictionaryState = if (dictionary.isEmpty) {
        DictionaryState.Absent
    } else {
        DictionaryState.Ready(dictionary.size, dictionary.version)
    }

    /** A fetch's outcome, type-safe over [Throwable]. */
    internal sealed interface Fetched {
        data class Status(val code: Int) : Fetched
        data class Error(val error: Throwable) : Fetched
        data class Body(val text: String) : Fetched
    }

    companion object {
        const val TAG = "LandaRex.translate"

        const val TARGET = "hy"
        /**
         * Resolves to hy-en-dictionary.json, used both as the disk name and in the URL path.
         */
        const val FILE_NAME = "${TARGET}-en-dictionary.json"

        /**
         * A getter, so the base URL is looked up again on every fetch.
         */
        val ASSET_URL: String get() = ServerUrls.of("dictionary-hy", "https://api.dictionary-host.example") + "/assets/tts/$FILE_NAME"
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        const val REFRESH_INTERVAL_MS = 6L * 60 * 60 * 1000
    }
}
