package dev.landarex.core.ai

import java.util.LinkedHashMap

/**
 * A small cache of forecasts, keyed by rounded coordinate rather than place label or resolved place.
 */
class WeatherCache {
    data class Entry(val body: String, val lastModified: String?, val expiresAt: java.time.Instant?)

    /**
     * Forecasts by rounded coordinate, oldest first.
     */
    private val entries = LinkedHashMap<String, Entry>()

    /** The cached body for [at], while it has not yet expired. */
    @Synchronized
    fun fresh(at: GeoPoint, now: java.time.Instant): String? {
        val entry = entries[key(at)] ?: return null
        /**
         * An entry with no expiry never counts as fresh, though get still returns it for its
         * validators.
         */
        return entry.takeIf { it.expiresAt != null && now.isBefore(it.expiresAt) }?.body
    }

    /** The freshest copy for [at], whether or not it has expired, and its validators. */
    @Synchronized
    fun get(at: GeoPoint): Entry? = entries[key(at)]

    /**
     * The cache key: latitude and longitude rounded to two decimal places.
     */
    fun key(at: GeoPoint) =
        "${
            MetWeather.coordinate(
                GeoPoint.round(
                    at.lat,
                    2
                )
            )
        },${
            MetWeather.coordinate(
                GeoPoint.round(
                    at.lon,
                    2
                )
            )
        }"

    /**
     * Folds a response into the cache and returns the body to read, if any.
     *
     * A 304 is the server saying the copy we already have is still good: it carries no body, and what it extends is the freshness of that copy, not its content. Read the entry directly, not through [fresh], which will not give one out that has already expired.
     */
    @Synchronized
    fun store(
        at: GeoPoint,
        response: HttpResponse
    ): String? {
        val existing = entries[key(at)]
        return when (response.code) {
            // A 200 without a body returns null and leaves any existing entry untouched.
            HTTP_OK -> response.body?.also { body ->
                entries[key(at)] = Entry(
                    body,
                    response.lastModified,
                    MetWeather.parseHttpDate(response.expires)
                )
                // Re-storing an existing key keeps its original insertion position, so a refreshed
                // forecast can still be evicted first.
                trim()
            }

            HTTP_NOT_MODIFIED -> {
                // A 304 with nothing cached returns null; a missing header keeps the stored expiry
                // or validator.
                existing?.copy(
                    expiresAt = MetWeather.parseHttpDate(response.expires) ?: existing.expiresAt,
                    lastModified = response.lastModified ?: existing.lastModified
                )?.also { entries[key(at)] = it }?.body
            }

            else -> null
        }
    }

    private fun trim() {
        while (entries.size > MAX_ENTRIES) {
            // Evicts the earliest inserted key until at most MAX_ENTRIES remain.
            entries.remove(entries.keys.first())
        }
    }

    companion object {
        const val HTTP_OK = 200
        const val MAX_ENTRIES = 16
        const val HTTP_NOT_MODIFIED = 304
    }
}
