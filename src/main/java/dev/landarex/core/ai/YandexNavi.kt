package dev.landarex.core.ai

import java.net.URLEncoder

/**
 * Builder of Yandex.Navigator deep links — pure logic.
 *
 *  • Route to known coordinates: `yandexnavi://build_route_on_map?lat_to=<..>&lon_to=<..>`.
 *  • Unknown place: `yandexnavi://map_search?text=<name>` opens an on-screen search.
 *
 * When a [YandexSigning] is given, the URL is stamped with `&client=<id>&signature=<..>`;
 * with `signing` null the URL goes out bare.
 */
object YandexNavi {
    const val PACKAGE = "ru.yandex.yandexnavi"

    /** The query parameter carrying the searched phrase. */
    private const val SEARCH_PARAMETER = "text"

    /** A command ready to launch: the deep [url] plus the Navigator [command] it invokes. */
    sealed interface Plan {
        val url: String
        val command: String

        /** A route to a known place; [distanceKm] is set when the user's position is known. */
        data class Route(val match: PlaceMatch, override val url: String, val distanceKm: Double?) : Plan {
            /**
             * Matches the host of routeUrl, the command that link invokes.
             */
            override val command: String get() = "build_route_on_map"
        }

        /** An on-screen search for a place we do not have coordinates for; [words] is the phrase searched. */
        data class Search(val words: String, override val url: String) : Plan {
            /**
             * Matches the host of searchUrl.
             */
            override val command: String get() = "map_search"
        }
    }

    /**
     * Resolves [place] and plans its command: a route when [places] knows where it is (distance
     * measured from the user's [point]), else a map search for the phrase. [signing] stamps either
     * form (null → unsigned).
     */
    fun plan(place: String, places: PlaceIndex, point: GeoPoint?, signing: YandexSigning? = null): Plan =
        places.match(place, point)?.let { match ->
            Plan.Route(match, sign(routeUrl(match.place.point), signing), point?.let { GeoPoint.distanceKm(it, match.place.point) })
        } ?: Plan.Search(place.trim(), sign(searchUrl(place.trim()), signing))

    /** A [Plan.Route] to [match]. */
    fun routePlan(match: PlaceMatch, point: GeoPoint?, signing: YandexSigning? = null): Plan.Route =
        Plan.Route(match, sign(routeUrl(match.place.point), signing), point?.let { GeoPoint.distanceKm(it, match.place.point) })

    /** A [Plan.Search] for [line] — the fallback when nothing resolves to coordinates. */
    fun searchPlan(line: String, signing: YandexSigning? = null): Plan.Search =
        Plan.Search(line.trim(), sign(searchUrl(line.trim()), signing))

    /** The route deep link to a known point. */
    fun routeUrl(to: GeoPoint): String =
        "yandexnavi://build_route_on_map?lat_to=${MetWeather.coordinate(to.lat)}&lon_to=${MetWeather.coordinate(to.lon)}"

    /** The on-screen search deep link for a phrase we do not have coordinates for. */
    fun searchUrl(words: String): String =
        "yandexnavi://map_search?$SEARCH_PARAMETER=${encode(words)}"

    /**
     * Stamps [url] with the `client`+`signature` pair, or returns it unchanged when there is no
     * [signing]. The signature is computed over the URL already carrying the client id.
     */
    fun sign(url: String, signing: YandexSigning?): String {
        // With no signing the URL goes out exactly as built, with no client or signature.
        if (signing == null) return url
        // The client id must be appended before signing, because the signature covers the URL with
        // it. The `&` assumes the URL already has a query string, as both builders here give.
        val stamped = "$url&client=${encode(signing.clientId)}"
        // The signature goes last and is not part of the signed text. Anything appended after this
        // would fall outside what was signed.
        return stamped + "&signature=${encode(signing.signature(stamped))}"
    }

    /** URL encoding with space as `%20` instead of `+`. */
    fun encode(text: String): String =
        URLEncoder.encode(text, "UTF-8").replace("+", "%20")
}
