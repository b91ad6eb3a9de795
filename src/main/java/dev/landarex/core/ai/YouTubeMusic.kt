package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.net.ServerUrls
import java.net.URLEncoder

/**
 * Music on YouTube: which client plays it, which way the song is found, and the Data API search
 * with the user's own key. Pure logic; the intents are started by the app.
 */
object YouTubeMusic {
    /** The clients music goes to, preferred first. */
    val PACKAGES = listOf("app.revanced.android.youtube", "com.google.android.youtube")

    private val SEARCH_ENDPOINT get() = ServerUrls.of("youtube", "https://www.googleapis.com") + "/youtube/v3/search"
    private const val WATCH = "https://www.youtube.com/watch?v="
    private const val RESULTS = "https://www.youtube.com/results?search_query="

    /** How the song is reached. */
    enum class Route {
        /** The client's own play-from-search intent plays the best hit. */
        PLAY_FROM_SEARCH,

        /** The Data API finds the video with the user's key; the client opens it. */
        API_SEARCH,

        /** The key's daily searches are used up: the search page opens and the driver is told so. */
        SEARCH_PAGE,

        /** No key: the client's search opens (its search intent, else the results page). */
        SEARCH,
    }

    /** The first installed client of [PACKAGES], or null when there is none. */
    fun youtubePackage(installed: (String) -> Boolean): String? = PACKAGES.firstOrNull(installed)

    /**
     * The way to the song: play-from-search when the client takes it, else the Data API while the
     * key has searches left [today], else the search page.
     */
    fun route(playFromSearchResolves: Boolean, hasKey: Boolean, quota: YouTubeQuota, today: String): Route = when {
        playFromSearchResolves -> Route.PLAY_FROM_SEARCH
        !hasKey -> Route.SEARCH
        quota.allows(today) -> Route.API_SEARCH
        else -> Route.SEARCH_PAGE
    }

    /** The Data API search for the one best video for [query]. */
    fun searchRequest(query: String, key: String): HttpRequest = HttpRequest(
        "$SEARCH_ENDPOINT?part=snippet&type=video&maxResults=1&q=${encode(query.trim())}" +
            "&key=${encode(key)}",
    )

    /** The video id of the first hit of a search answer, or null when there is none. */
    fun parseVideoId(body: String): String? {
        val root = Json.parseObject(body) ?: return null
        val first = (root["items"] as? List<*>)?.firstOrNull() as? Map<*, *> ?: return null
        return ((first["id"] as? Map<*, *>)?.get("videoId") as? String)?.takeIf { it.isNotBlank() }
    }

    fun watchUrl(videoId: String): String = WATCH + encode(videoId)

    fun searchPageUrl(query: String): String = RESULTS + encode(query.trim())

    /** URL encoding with space as `%20`, as [YandexNavi.encode]. */
    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
