/*
 * Runs the assistant's tools on the device. run sends each kind of ToolArgs to a handler: clock
 * and arithmetic answer locally, car state and distance read the snapshot and derived-figure
 * suppliers, and weather and wiki go over the network. Network handlers first check online and
 * then call get, whose null result they report as TIMEOUT. Weather goes through forecast, which
 * reuses a fresh cached forecast for the rounded point and otherwise fetches one and stores it.
 * Positions come from carPosition, the newest last-known fix across the location providers.
 */
package dev.landarex.assistant

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log

import androidx.core.content.ContextCompat

import dev.landarex.core.ai.AssistantTool
import dev.landarex.core.ai.AssistantToolRunner
import dev.landarex.core.ai.CalcTool
import dev.landarex.core.ai.CarFigure
import dev.landarex.core.ai.ClockTool
import dev.landarex.core.ai.DistanceTool
import dev.landarex.core.ai.GeoPoint
import dev.landarex.core.ai.HttpRequest
import dev.landarex.core.ai.HttpResponse
import dev.landarex.core.ai.MetWeather
import dev.landarex.core.ai.PlaceIndex
import dev.landarex.core.ai.ToolArgs
import dev.landarex.core.ai.ToolFailure
import dev.landarex.core.ai.ToolResult
import dev.landarex.core.ai.WeatherCache
import dev.landarex.core.ai.Wiki
import dev.landarex.core.poll.VehicleSnapshot
import dev.landarex.core.text.Say
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.core.voice.VoiceAnswers

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The tools of the assistant, run on the device. A tool that fetches anything does so with one
 * plain GET.
 */
class AppToolRunner(
    private val context: Context,
    private val snapshot: () -> VehicleSnapshot?,
    private val derived: () -> DerivedFigures,
    private val places: () -> PlaceIndex,
    private val render: (Say) -> String,
    private val cache: WeatherCache,
) : AssistantToolRunner {

    /**
     * The whole dispatch runs on Dispatchers.IO, so the blocking location, connectivity and HTTP
     * calls below never run on the caller's thread. The when has no else, so a new ToolArgs case
     * must be handled here before this compiles.
     */
    override suspend fun run(tool: AssistantTool, args: ToolArgs): ToolResult = withContext(Dispatchers.IO) {
        when (args) {
            // Local; they answer whether or not there are data from the car yet.
            is ToolArgs.Clock -> ClockTool.run(args.what, LocalDateTime.now())
            is ToolArgs.Arithmetic, is ToolArgs.Convert -> CalcTool.run(args)

            // Local; they need the car's data.
            is ToolArgs.CarState -> carState(args.what)
            is ToolArgs.Distance -> DistanceTool.run(args.place, places(), carPosition(), derived())

            // Over the network.
            is ToolArgs.Weather -> weather(args)
            is ToolArgs.Wiki -> wiki(args.query)
        }
    }

    /**
     * CarFigure.of returns null for text it does not know, which becomes BAD_ARGUMENT. Read
     * figures are rendered from the current snapshot, which may be null, and the derived figures.
     * The two charge-time figures are prefixed with a fixed label.
     */
    private fun carState(what: String): ToolResult = when (val figure = CarFigure.of(what)) {
        null -> ToolResult.failed(ToolFailure.BAD_ARGUMENT)
        is CarFigure.Read -> ToolResult.ok(render(VoiceAnswers.answer(figure.intent, snapshot(), derived())))
        CarFigure.TimeTo80 -> ToolResult.ok("до 80 %: " + CarFigure.timeText(derived().timeTo80))
        CarFigure.TimeToFull -> ToolResult.ok("до 100 %: " + CarFigure.timeText(derived().timeToFull))
    }

    // --- weather ------------------------------------------------------------------------------

    fun carPosition(): GeoPoint? {
        // Either permission is enough; null comes back only when both fine and coarse location are
        // denied.
        val perm = Manifest.permission.ACCESS_FINE_LOCATION
        val coarse = Manifest.permission.ACCESS_COARSE_LOCATION
        if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context, coarse) != PackageManager.PERMISSION_GRANTED
        ) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        // Each provider is asked separately, and a SecurityException or IllegalArgumentException
        // from one only drops that provider. The fix with the latest time wins: a GPS fix ten
        // minutes old loses to a network fix one minute old.
        val last = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            .mapNotNull { provider -> try { manager.getLastKnownLocation(provider) } catch (_: SecurityException) { null } catch (_: IllegalArgumentException) { null } }
            .maxByOrNull { it.time }
            ?: return null
        return GeoPoint(last.latitude, last.longitude)
    }

    /**
     * The outcome of forecast, either parsed hours or the failure that weather passes back
     * unchanged.
     */
    internal sealed interface Forecast {
        data class Hours(val hours: List<MetWeather.Hour>) : Forecast
        data class Failed(val failure: ToolFailure) : Forecast
    }

    private fun weather(args: ToolArgs.Weather): ToolResult {
        val here: GeoPoint
        val label: String?
        val place = args.place
        // With no place named, the car's own position is used and no label is given; without a
        // position the answer is NO_POSITION.
        if (place == null) {
            here = carPosition() ?: return ToolResult.failed(ToolFailure.NO_POSITION)
            label = null
        } else {
            // The car's position, possibly null, is handed to the match so it can choose among
            // places.
            val matched = places().match(place, carPosition()) ?: return ToolResult.failed(ToolFailure.UNKNOWN_PLACE)
            // The distance is added only when more than one place shares the name and the car's
            // position is known. For example, with sameName 2 and 37.8 km, the label ends ", 37 км
            // от машины", because toInt truncates.
            val distance = carPosition()?.takeIf { matched.sameName > 1 }?.let { GeoPoint.distanceKm(it, matched.place.point).toInt() }
            label = matched.place.name + (distance?.let { ", $it км от машины" } ?: "")
            here = matched.place.point
        }
        // The current time, zoned to the device's default zone, is what args.time is read against
        // in the summary.
        val now = Instant.now()
        return when (val forecast = forecast(here)) {
            is Forecast.Failed -> ToolResult.failed(forecast.failure)
            is Forecast.Hours -> MetWeather.summary(forecast.hours, args.time, MetWeather.zoned(now, ZoneId.systemDefault()), label)
        }
    }

    private fun wiki(query: String): ToolResult {
        if (!online()) return ToolResult.failed(ToolFailure.NO_CONNECTION)
        // The result starts as NOT_FOUND and becomes FAILED once any wiki's search fails. It stays
        // FAILED even if a later wiki searches fine but yields no usable page.
        var reached: ToolFailure = ToolFailure.NOT_FOUND
        for (wiki in Wiki.wikisFor(query)) {
            // Any request that yields null ends the whole lookup at once with TIMEOUT; no further
            // wikis are tried.
            val search = get(Wiki.searchRequest(query, "1.1.30", wiki))
                ?: return ToolResult.failed(ToolFailure.TIMEOUT)
            val body = search.body
            if (search.code != HTTP_OK || body == null) {
                reached = ToolFailure.FAILED
                continue
            }
            // Hits are tried in order. A failed or unparseable summary, or a disambiguation page,
            // is skipped, and the first usable page is the answer.
            for (hit in Wiki.parseSearch(body)) {
                val summary = get(Wiki.summaryRequest(hit.key, "1.1.30", wiki))
                    ?: return ToolResult.failed(ToolFailure.TIMEOUT)
                val json = summary.takeIf { it.code == HTTP_OK && it.body != null }?.body ?: continue
                val page = Wiki.parseSummary(json) ?: continue
                if (page.type == "disambiguation") continue
                return Wiki.result(page)
            }
        }
        return ToolResult.failed(reached)
    }

    // --- network ------------------------------------------------------------------------------

    /**
     * One plain GET with the request's headers and a timeout on connecting and reading. Null on a
     * timeout or any other I/O failure.
     */
    private fun get(request: HttpRequest): HttpResponse? {
        // The connection is opened before the try, so only failures after this point are caught.
        // The finally always disconnects it.
        val connection = URL(request.url).openConnection() as HttpURLConnection
        return try {
            connection.connectTimeout = HTTP_TIMEOUT_MS
            connection.readTimeout = HTTP_TIMEOUT_MS
            for ((name, value) in request.headers) connection.setRequestProperty(name, value)
            // Reading responseCode is what sends the request.
            val code = connection.responseCode
            // Only a 200's body is read, as UTF-8; any other code comes back bodyless.
            val body = if (code == HTTP_OK) connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) } else null
            // The Last-Modified and Expires headers are null when absent and travel with the
            // response for the weather cache.
            HttpResponse(
                code = code,
                body = body,
                lastModified = connection.getHeaderField("Last-Modified"),
                expires = connection.getHeaderField("Expires"),
            )
        } catch (_: SocketTimeoutException) {
            // SocketTimeoutException is a subclass of IOException, so it must be caught first to
            // stay silent rather than logged.
            null
        } catch (e: IOException) {
            // Only the kind of failure is logged, not the address it was about.
            Log.w(TAG, "a tool's request failed: ${e.javaClass.simpleName}")
            null
        } finally {
            connection.disconnect()
        }
    }

    /**
     * runCatching turns any exception, including the non-null assertion on a missing service, into
     * false. Having no capabilities for the active network returns false directly.
     */
    private fun online(): Boolean = runCatching {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = cm!!.getNetworkCapabilities(cm.activeNetwork) ?: return false
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }.getOrDefault(false)

    // --- weather's cache and fetch ------------------------------------------------------------

    internal fun forecast(at: GeoPoint): Forecast {
        // The point rounded by rounded2 is both the cache key and the location sent in the
        // request.
        val point = at.rounded2()
        val now = Instant.now()
        // A fresh cache entry is used without touching the network. Otherwise, the returns inside
        // run leave forecast itself with a failure.
        val usable = cache.fresh(point, now)
            ?: run {
                if (!online()) return Forecast.Failed(ToolFailure.NO_CONNECTION)
                // The cached entry for the point, if any, is passed to the request builder along
                // with the fetch.
                val fetched = get(MetWeather.request(point, "1.1.30", cache.get(point)))
                    ?: return Forecast.Failed(ToolFailure.TIMEOUT)
                // store yields the data to parse, or null, which is reported as FAILED.
                cache.store(point, fetched) ?: return Forecast.Failed(ToolFailure.FAILED)
            }
        return Forecast.Hours(MetWeather.parse(usable))
    }

    private companion object {
        /**
         * The log tag used by get.
         */
        const val TAG: String = "AssistantTools"

        // Connect and read timeout of every request.
        const val HTTP_TIMEOUT_MS: Int = 3500

        // The only code whose body is read.
        const val HTTP_OK: Int = 200
    }
}
