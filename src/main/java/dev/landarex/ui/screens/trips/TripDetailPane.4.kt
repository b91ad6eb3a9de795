package dev.landarex.ui.screens.trips

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.trips.RoutePoint
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

private val LEGEND_DOT = 8.dp

@Composable
private fun LegendDot(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(LEGEND_DOT).background(color, CircleShape))
        Spacer(Modifier.width(Space.hair))
        // A single line keeps each legend entry level with its 8dp dot.
        Text(label, style = LocalCarType.current.caption, color = LocalCarColors.current.textSecondary,
             maxLines = 1)
    }
}

/**
 * The medallion is sized so that the 34dp glyph leaves a 19dp margin on each side ((72 - 34) / 2).
 */
private val NO_ROUTE_MEDALLION = 72.dp
private val NO_ROUTE_GLYPH = 34.dp

/** Quiet empty state shown when a trip has no usable route: a tonal
 *  medallion with a pin, a title and a soft caption. */
@Composable
private fun NoRoute(modifier: Modifier) {
    Box(
        modifier
            .ground(LocalCarColors.current.surfaceElevated,
                    LocalCarColors.current.border),
        contentAlignment = Alignment.Center,
    ) {
        Column(Modifier.padding(Space.section),
               horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                Modifier
                    .size(NO_ROUTE_MEDALLION)
                    .background(LocalCarColors.current.surfaceHigh, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The content description is null because the title text below already states what
                // the pin means.
                Icon(CarIcons.pin, null, tint = LocalCarColors.current.textSecondary,
                     modifier = Modifier.size(NO_ROUTE_GLYPH))
            }
            Spacer(Modifier.height(Space.snug))
            Text(stringResource(R.string.s_trips_no_route_title),
                 style = LocalCarType.current.bodyStrong,
                 color = LocalCarColors.current.textPrimary,
                 textAlign = TextAlign.Center)
            Text(stringResource(R.string.s_trips_no_route_body),
                 style = LocalCarType.current.caption,
                 color = LocalCarColors.current.textSecondary,
                 textAlign = TextAlign.Center)
        }
    }
}

/** Route card: the route canvas (a loading placeholder, the route sketch
 *  or an empty state) with a speed strip underneath when there are enough
 *  samples. */
@Composable
private fun RouteCard(
    route: List<RoutePoint>,
    routeLoading: Boolean,
    modifier: Modifier,
) {
    BydCard(modifier = modifier) {
        // Filling the card gives the weighted canvas a bounded height to share with the speed
        // strip.
        Column(Modifier.fillMaxSize()) {
            // Canvas area takes whatever height the speed strip leaves over.
            Box(Modifier.fillMaxWidth().weight(1f).clipToBounds(),
                contentAlignment = Alignment.TopStart) {
                // Loading is checked first, so the placeholder shows even when the route already
                // holds points; the speed strip below is hidden for the same state.
                when {
                    routeLoading -> RouteLoading(Modifier.fillMaxSize())
                    // A sketch needs at least two points to draw a segment, so an empty or
                    // single-point route falls through to the empty state.
                    route.size >= 2 -> TripRouteSketch(route, Modifier.fillMaxSize())
                    else -> NoRoute(Modifier.fillMaxSize())
                }
            }
            // Speed strip, only once loaded and with at least four samples.
            if (!routeLoading && route.size >= 4) {
                SpeedStrip(route, Modifier.fillMaxWidth())
            }
        }
    }
}
