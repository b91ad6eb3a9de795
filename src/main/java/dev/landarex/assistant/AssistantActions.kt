/*
 * Turns app actions requested by the model into concrete plans, then launches them as Android
 * activities. resolve checks which apps are installed and produces either a navigation plan, a
 * music route or an unavailable result, writing a note as it goes. perform then dispatches on that
 * resolved type. Music follows a fallback chain: a play-from-search intent, an HTTP video search
 * with the stored key (whose daily quota is recorded in prefs), a search intent, and finally a
 * results-page URL. Every activity launch goes through start, which turns exceptions into false,
 * so each outcome reports success rather than throwing.
 */
package dev.landarex.assistant

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.app.SearchManager
import android.util.Log
import dev.landarex.core.ai.ActionOutcome
import dev.landarex.core.ai.ActionReadback
import dev.landarex.core.ai.AppAction
import dev.landarex.core.ai.AppActionKind
import dev.landarex.core.ai.GeoPoint
import dev.landarex.core.ai.PlaceIndex
import dev.landarex.core.ai.ResolvedAction
import dev.landarex.core.ai.YandexNavi
import dev.landarex.core.ai.YandexSigning
import dev.landarex.core.ai.YouTubeMusic
import dev.landarex.core.ai.YouTubeQuota
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carries out the actions the model asked for: navigation in Yandex Navigator
 * and music in a YouTube client.
 */
class AssistantActions(
    private val context: Context,
    private val prefs: AssistantPrefs,
    private val places: () -> PlaceIndex,
    private val carPosition: () -> GeoPoint?,
    /** Keeps the given navigator on the cluster and reports how that went. */
    private val keepNavigatorOnCluster: suspend (navigatorPackage: String) -> String,
    private val note: (String) -> Unit,
) {
    @Volatile var debugAssumeInstalled: Boolean = false

    /**
     * Recomputed from the installed packages on every call. For music, installed is passed to
     * YouTubeMusic.youtubePackage as a predicate, the same check resolve uses.
     */
    fun available(): List<AppActionKind> = buildList {
        if (installed("ru.yandex.yandexnavi")) add(AppActionKind.NAVIGATE)
        if (YouTubeMusic.youtubePackage(::installed) != null) add(AppActionKind.PLAY_MUSIC)
    }

    /**
     * Turns what the model asked for into a concrete plan, or into an
     * unavailable action when the app it needs is missing.
     */
    fun resolve(action: AppAction): ResolvedAction = when (action) {
        is AppAction.Navigate -> {
            if (!installed("ru.yandex.yandexnavi")) {
                note("navigate: ru.yandex.yandexnavi not installed")
                ResolvedAction.Unavailable(Say.Words(Wording.VOICE_AI_ACTION_FAILED))
            } else {
                // Signing may be null, and the plan is still built in that case; the Navigate
                // result then records signed as false.
                val signing = YandexSigning.of(prefs.yandexClientId, prefs.yandexKey)
                // places and carPosition are read on each resolve, so the plan uses the current
                // index and position, and the position may be null.
                val plan = YandexNavi.plan(action.place, places(), carPosition(), signing)
                ResolvedAction.Navigate(
                    plan = plan,
                    signed = signing != null,
                    readback = ActionReadback.of(plan),
                )
            }
        }
        is AppAction.PlayMusic -> {
            val pkg = YouTubeMusic.youtubePackage(::installed)
            if (pkg == null) {
                note("play_music: neither app.revanced.android.youtube nor com.google.android.youtube is installed")
                ResolvedAction.Unavailable(Say.Words(Wording.VOICE_AI_ACTION_FAILED))
            } else {
                // This lookup has to happen before choosing the route, because the route depends
                // on whether any activity in that package handles play-from-search.
                val playFromSearch = resolves(playFromSearchIntent(pkg, action.query))
                // An empty stored key counts as no key. The quota and today's date string let the
                // route choice account for searches already made today.
                val route = YouTubeMusic.route(
                    playFromSearchResolves = playFromSearch,
                    hasKey = prefs.youtubeKey.isNotEmpty(),
                    quota = prefs.youtubeQuota,
                    today = today(),
                )
                note("play_music: $pkg, play-from-search ${if (playFromSearch) "resolves" else "does not resolve"}, route ${route.name.lowercase()}")
                ResolvedAction.Music(
                    query = action.query,
                    packageName = pkg,
                    route = route,
                    readback = ActionReadback.music(action.query),
                )
            }
        }
    }

    suspend fun perform(action: ResolvedAction): ActionOutcome = when (action) {
        is ResolvedAction.Navigate -> navigate(action)
        is ResolvedAction.Music -> music(action)
        // Nothing to start; only the journal entry is passed on.
        is ResolvedAction.Unavailable -> ActionOutcome(false, null, action.journal)
    }

    private suspend fun navigate(action: ResolvedAction.Navigate): ActionOutcome {
        // The plan URL is opened as a VIEW intent pinned to the navigator package. NEW_TASK lets
        // startActivity work from a Context that is not an Activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action.plan.url))
            .setPackage("ru.yandex.yandexnavi")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Cancellation raised by the cluster call is rethrown, not folded into "cluster check
        // failed", so cancelling the caller still cancels.
        val started = start(intent)
        // The cluster is only touched once the navigator was started; a failure
        // there is journalled and does not change the outcome.
        val cluster = if (!started) "not sent"
            else runCatching { keepNavigatorOnCluster("ru.yandex.yandexnavi") }.onFailure { if (it is CancellationException) throw it }.getOrDefault("cluster check failed")
        // For example, a failed start gives "<journal>; cluster: not sent".
        return ActionOutcome(started, null, "${action.journal}; cluster: $cluster")
    }

    private suspend fun music(action: ResolvedAction.Music): ActionOutcome = when (action.route) {
        // Success is simply whether the start succeeded; nothing extra is spoken.
        YouTubeMusic.Route.PLAY_FROM_SEARCH -> ActionOutcome(
            ok = start(playFromSearchIntent(action.packageName, action.query)),
            say = null,
            journal = action.journal,
        )
        YouTubeMusic.Route.API_SEARCH -> {
            // Returns null when there is no key, on a non-200 reply, or on an IOException.
            val videoId = searchVideo(action.query)
            // Short-circuits, so no activity is started without a video id.
            val started = videoId != null && start(
                Intent(Intent.ACTION_VIEW, Uri.parse(YouTubeMusic.watchUrl(videoId)))
                    .setPackage(action.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            if (started) {
                ActionOutcome(true, null, action.journal)
            } else {
                // No video found or it could not be opened: fall back to the
                // search page.
                note("play_music: the key's search gave no video; opening the search page")
                // The outcome then carries searchPage's journal and spoken wording instead of the
                // action's own journal.
                searchPage(action)
            }
        }
        YouTubeMusic.Route.SEARCH_PAGE -> searchPage(action)
        YouTubeMusic.Route.SEARCH -> {
            // Only counts as started when something actually opened.
            val via = openSearch(action)
            // For example, "<journal> via results page", or "<journal> via nothing: not opened"
            // when both attempts failed.
            ActionOutcome(via != null, null, "${action.journal} via ${via ?: "nothing: not opened"}")
        }
    }

    /**
     * The page wording is spoken only when something opened. The journal names just the package,
     * not the action's journal.
     */
    private fun searchPage(action: ResolvedAction.Music): ActionOutcome {
        val started = openSearch(action) != null
        return ActionOutcome(
            started,
            if (started) Say.Words(Wording.VOICE_AI_YOUTUBE_PAGE) else null,
            "search_page in ${action.packageName}",
        )
    }

    /** Which way the search was opened in the given package, or null when
     *  nothing opened. */
    private fun openSearch(action: ResolvedAction.Music): String? {
        val search = searchIntent(action.packageName, action.query)
        // Checking resolves first means an unhandled ACTION_SEARCH goes straight to the results
        // page. A failed start also falls through to it.
        if (resolves(search) && start(search)) return "search intent"
        val page = Intent(Intent.ACTION_VIEW, Uri.parse(YouTubeMusic.searchPageUrl(action.query)))
            .setPackage(action.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return if (start(page)) "results page" else null
    }

    /**
     * Runs on the IO dispatcher because HttpURLConnection blocks.
     */
    private suspend fun searchVideo(query: String): String? = withContext(Dispatchers.IO) {
        val key = prefs.youtubeKey
        if (key.isEmpty()) return@withContext null
        // The quota is recorded before the request, so failed or timed-out searches still count
        // against today.
        prefs.youtubeQuota = prefs.youtubeQuota.recorded(today())
        val request = YouTubeMusic.searchRequest(query, key)
        val connection = URL(request.url).openConnection() as HttpURLConnection
        try {
            // Connect and read each get TIMEOUT_MS, so a slow server can hold this for about twice
            // that.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Reading responseCode performs the request; on any non-200 status the body is not
            // read.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
            // The whole body is read and decoded with the default charset before parseVideoId
            // picks the id out of it.
            YouTubeMusic.parseVideoId(connection.inputStream.use { String(it.readBytes()) })
        } catch (_: IOException) {
            // Only IOException, which includes timeouts, becomes null; other exceptions propagate.
            // The finally block disconnects on every path, including the early returns.
            null
        } finally {
            connection.disconnect()
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the lookup to activities accepting the default category, which
     * matches how startActivity resolves implicit intents. Any lookup failure counts as false.
     */
    private fun resolves(intent: Intent): Boolean = runCatching {
        context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isNotEmpty()
    }.getOrDefault(false)

    /**
     * With flags 0, only the presence of the package matters.
     */
    private fun installed(packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (_: Throwable) {
        // Any failure to look the package up counts as not installed.
        false
    }

    /**
     * Sets the media focus extra to a wildcard item type and passes the query under
     * SearchManager.QUERY.
     */
    private fun playFromSearchIntent(packageName: String, query: String): Intent =
        Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
            .setPackage(packageName)
            .putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "vnd.android.cursor.item/*")
            .putExtra(SearchManager.QUERY, query)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun searchIntent(packageName: String, query: String): Intent =
        Intent(Intent.ACTION_SEARCH)
            .setPackage(packageName)
            .putExtra(SearchManager.QUERY, query)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * Catches Throwable, such as a missing activity or a denied start. The log records the action
     * and package but not the query.
     */
    private fun start(intent: Intent): Boolean = try {
        context.startActivity(intent)
        true
    } catch (t: Throwable) {
        // A failed start is logged and reported as false instead of thrown.
        Log.w(TAG, "could not start ${intent.action} in ${intent.`package`}: ${t.javaClass.simpleName}")
        false
    }

    /**
     * Uses the device's default time zone. The same date string feeds both route choice and quota
     * recording.
     */
    private fun today(): String = LocalDate.now()
        .let { YouTubeQuota.today(it.year, it.monthValue, it.dayOfMonth) }

    private companion object {
        const val TAG = "AssistantActions"
        const val HTTP_OK = 200
        /**
         * Milliseconds, applied separately to connect and read in searchVideo.
         */
        const val TIMEOUT_MS = 4000
    }
}
