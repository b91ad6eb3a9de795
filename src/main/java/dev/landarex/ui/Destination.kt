package dev.landarex.ui

import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.R
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.present.RailDestination
import dev.landarex.ui.theme.CarIcons

/**
 * The screens the app navigates to. The seven [TopLevel] ones are the rail's
 * pages; the others are reached from them.
 */
public sealed interface Destination {

    /** One of the pages the rail reaches. */
    public sealed interface TopLevel : Destination {
        /** The rail glyph for the page. */
        public val icon: ImageVector

        /** The page's string resource. */
        public val label: Int

        /** The rail position the page sits beneath. */
        public val rail: RailDestination
    }

    /**
     * Each page's rail has to name the position TOP_LEVEL puts it under. That mapping is written
     * separately below and never reads this property, so the two are kept in step by hand.
     */
    public data object Home : TopLevel {
        override val icon: ImageVector = CarIcons.home
        override val label: Int = R.string.s_nav_home
        override val rail: RailDestination = RailDestination.HOME
    }

    public data object Trips : TopLevel {
        override val icon: ImageVector = CarIcons.trips
        override val label: Int = R.string.s_nav_trips
        override val rail: RailDestination = RailDestination.TRIPS
    }

    public data object Charging : TopLevel {
        override val icon: ImageVector = CarIcons.charging
        override val label: Int = R.string.s_nav_charging
        override val rail: RailDestination = RailDestination.CHARGING
    }

    public data object Battery : TopLevel {
        override val icon: ImageVector = CarIcons.battery
        override val label: Int = R.string.s_nav_battery
        override val rail: RailDestination = RailDestination.BATTERY
    }

    public data object Vehicle : TopLevel {
        override val icon: ImageVector = CarIcons.vehicle
        override val label: Int = R.string.s_nav_vehicle
        override val rail: RailDestination = RailDestination.VEHICLE
    }

    public data object Display : TopLevel {
        override val icon: ImageVector = CarIcons.display
        // Short, as the rail shows it — see `s_nav_display_short`.
        override val label: Int = R.string.s_nav_display_short
        override val rail: RailDestination = RailDestination.DISPLAY
    }

    public data object Settings : TopLevel {
        override val icon: ImageVector = CarIcons.settings
        override val label: Int = R.string.s_nav_settings
        override val rail: RailDestination = RailDestination.SETTINGS
    }

    /**
     * The destinations from here down are not TopLevel. They carry no glyph, label or rail and
     * never appear in TOP_LEVEL.
     */
    public data object Tariffs : Destination

    public data object CarSetup : Destination

    public data object PackCapacity : Destination

    public data object Temperature : Destination

    public data object Updates : Destination

    /** The dashboard colour for one palette [role] under one drive look [mode]. */
    public data class DashboardColours(val mode: DriveLook, val role: PaletteRole) : Destination

    public data object DashboardFit : Destination

    public data object DataAndBackup : Destination

    /** A single trip, by its row [id]. */
    public data class TripDetail(val id: Long) : Destination

    /** A single session, by its row [id]. */
    public data class SessionDetail(val id: Long) : Destination

    public companion object {
        /**
         * The page beneath each rail position, in rail order and exhaustively per
         * [RailDestination].
         */
        public val TOP_LEVEL: List<TopLevel> = RailDestination.ORDER.map { rail ->
            when (rail) {
                // No else branch, so a new RailDestination value stops this compiling until it is
                // given a page here. The list follows ORDER, not the order the objects are
                // declared in, so reordering the rail means changing ORDER.
                RailDestination.HOME -> Home
                RailDestination.CHARGING -> Charging
                RailDestination.BATTERY -> Battery
                RailDestination.TRIPS -> Trips
                RailDestination.VEHICLE -> Vehicle
                RailDestination.DISPLAY -> Display
                RailDestination.SETTINGS -> Settings
            }
        }
    }
}
