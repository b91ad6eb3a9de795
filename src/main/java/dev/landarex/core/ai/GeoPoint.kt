package dev.landarex.core.ai

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

data class GeoPoint(val lat: Double, val lon: Double) {

    /** The same point with both coordinates rounded to two decimals. */
    fun rounded2(): GeoPoint = GeoPoint(round(lat, 2), round(lon, 2))

    companion object {
        private const val EARTH_RADIUS_KM = 6371.0088

        /** Great-circle (haversine) distance between [a] and [b] in kilometres. */
        fun distanceKm(a: GeoPoint, b: GeoPoint): Double {
            val dLat = Math.toRadians(b.lat - a.lat)
            val dLon = Math.toRadians(b.lon - a.lon)
            val h = sin(dLat / 2).pow(2) +
                cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLon / 2).pow(2)
            // Floating-point rounding can push h slightly outside 0..1, where sqrt or asin would
            // give NaN.
            return 2 * EARTH_RADIUS_KM * asin(sqrt(h.coerceIn(0.0, 1.0)))
        }

        fun round(d: Double, i: Int): Double {
            val pow = 10.0.pow(i)
            // For example, round(51.5074, 2): 5150.74 rounds to 5151, giving 51.51.
            return Math.round(d * pow) / pow
        }
    }
}
