package dev.landarex.core.update

import dev.landarex.core.licence.Json
import java.net.HttpURLConnection
import java.net.URI
import java.util.Locale

/**
 * Reads the update feed's answer.
 */
internal object UpdateFeed {
    /** The feed path below the server's base URL. */
    const val PATH = "/api/v1/app/releases/latest"

    /** A hex SHA-256 digest. */
    private val SHA256 = Regex("[0-9a-fA-F]{64}")

    /** Hosts that may be reached over plain http in a debug build. */
    private val DEBUG_PLAIN_HOSTS = setOf("10.0.2.2", "127.0.0.1", "localhost")

    /**
     * May [url] be fetched at all? It needs a host and no user info, and must
     * use https, or http to one of the local hosts in a debug build.
     */
    fun mayFetch(
        url: String,
        debug: Boolean,
    ): Boolean {
        // A string that URI cannot parse is refused rather than thrown.
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        // Relative or opaque URIs have no host and are refused.
        val host = uri.host?.lowercase() ?: return false
        // A URL carrying user info is refused whatever its scheme.
        if (uri.userInfo != null) return false
        return when (uri.scheme?.lowercase()) {
            "https" -> true
            "http" -> debug && host in DEBUG_PLAIN_HOSTS
            else -> false
        }
    }

    /** Does [url] point at the same scheme, host and port as [baseUrl]? */
    fun sameServer(url: String, baseUrl: String): Boolean {
        val link = runCatching { URI(url) }.getOrNull() ?: return false
        val server = runCatching { URI(baseUrl) }.getOrNull() ?: return false
        // Scheme and host are compared exactly as written, so a difference in case counts as a
        // different server.
        if (link.scheme != server.scheme || link.host == null) return false
        return link.host == server.host && link.port == server.port
    }

    fun authorization(token: String) = "Bearer $token"

    fun decide(
        responseCode: Int?,
        body: String?,
        installedVersionCode: Long,
        debug: Boolean = false,
    ): FeedVerdict {
        // A null code means no HTTP answer arrived at all.
        if (responseCode == null) return FeedVerdict.CouldNotCheck(status = null)

        when (responseCode) {
            HttpURLConnection.HTTP_OK -> Unit
            // 401 and 403 both mean the licence was not accepted.
            HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN ->
                return FeedVerdict.NeedsLicence(responseCode)

            HttpURLConnection.HTTP_NOT_FOUND -> return FeedVerdict.NothingPublished
            else -> return FeedVerdict.CouldNotCheck(responseCode)
        }

        // A missing body and one that does not parse as a JSON object both give NOT_JSON.
        val root = body?.let(Json::parseObject)
            ?: return FeedVerdict.CannotTell(FeedProblem.NOT_JSON)
        // Only a Long value counts; any other type is treated as absent.
        val feedVersionCode = root["version_code"] as? Long
            ?: return FeedVerdict.CannotTell(FeedProblem.NO_VERSION_CODE)

        // An equal code counts as up to date: feed 42 with 42 installed is UpToDate, not an offer.
        if (feedVersionCode <= installedVersionCode) {
            return FeedVerdict.UpToDate(feedVersionCode)
        }

        // Only the feed's first asset is considered.
        @Suppress("UNCHECKED_CAST")
        val asset = ((root["assets"] as? List<*>)?.firstOrNull() as? Map<String, Any?>)
            ?: return FeedVerdict.CannotTell(FeedProblem.NO_ASSET)
        val downloadUrl = asset["browser_download_url"] as? String
            ?: return FeedVerdict.CannotTell(FeedProblem.NO_ASSET)
        // A size of zero or less is rejected as BAD_SIZE.
        val size = (asset["size"] as? Long)?.takeIf { it > 0 }
            ?: return FeedVerdict.CannotTell(FeedProblem.BAD_SIZE)
        // The asset must carry a well-formed SHA-256 digest.
        val sha256 = (asset["sha256"] as? String)?.takeIf { SHA256.matches(it) }
            ?: return FeedVerdict.CannotTell(FeedProblem.BAD_SHA256)

        // The download URL must pass the same fetch rule as any other.
        if (!mayFetch(downloadUrl, debug)) {
            return FeedVerdict.CannotTell(FeedProblem.BAD_URL)
        }

        // The digest is kept lowercase whatever case the feed used, and a blank name or body
        // becomes null.
        return FeedVerdict.Offer(
            Release(
                versionCode = feedVersionCode,
                name = (root["name"] as? String)?.takeIf { it.isNotBlank() },
                notes = (root["body"] as? String)?.takeIf { it.isNotBlank() },
                size = size,
                sha256 = sha256.lowercase(),
                downloadUrl = downloadUrl,
            ),
        )
    }

    /**
     * Whether the home screen shows the update card: only for an offer newer
     * than [installedVersionCode], or for any offer when that is unknown (null).
     */
    fun homeCardShows(verdict: FeedVerdict?, installedVersionCode: Long?): Boolean {
        // Any verdict that is not an offer hides the card.
        val release = offered(verdict) ?: return false
        // Offer 12 with 12 installed hides the card, offer 13 shows it.
        return installedVersionCode == null || release.versionCode > installedVersionCode
    }

    /** The release offered by [verdict], or `null` when it is not an offer. */
    fun offered(verdict: FeedVerdict?): Release? = (verdict as? FeedVerdict.Offer)?.release
}
