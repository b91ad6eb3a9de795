/*
 * Maps a navigation destination to the screen composable that draws it, inside one shared
 * full-size column. The constructor holds the view models, navigator, theme mode and theme
 * callback, and invoke passes each screen only the ones that screen takes. The shell's list of
 * top-level pages acts as a filter: a top-level destination outside it renders an empty column.
 * Detail destinations carry their own data, such as an id or a colour mode and role, which is read
 * off the destination object. A destination that no branch matches throws from error(), which
 * fails the composition.
 */
package dev.landarex.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.components.contentSurface
import dev.landarex.ui.screens.BatteryScreen
import dev.landarex.ui.screens.CarSetupScreen
import dev.landarex.ui.screens.ChargingScreen
import dev.landarex.ui.screens.ColourEditorScreen
import dev.landarex.ui.screens.DashboardFitScreen
import dev.landarex.ui.screens.DataScreen
import dev.landarex.ui.screens.DisplayScreen
import dev.landarex.ui.screens.HomeScreen
import dev.landarex.ui.screens.PackCapacityScreen
import dev.landarex.ui.screens.SessionDetailScreen
import dev.landarex.ui.screens.SettingsScreen
import dev.landarex.ui.screens.TariffScreen
import dev.landarex.ui.screens.TripDetailScreen
import dev.landarex.ui.screens.UpdatesPage
import dev.landarex.ui.screens.VehicleScreen
import dev.landarex.ui.screens.trips.TripTemperatureScreen
import dev.landarex.ui.screens.trips.TripsScreen
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.ThemeMode

/**
 * Renders the content of one app shell destination. The content is inset by the safe-drawing
 * insets on the vertical and end sides and padded at the top by the screen padding.
 */
internal class AppShellDestinationContent(
    private val pages: List<Destination.TopLevel>,
    private val main: MainViewModel,
    private val trips: TripsViewModel,
    private val navigator: Navigator,
    private val features: FeaturesViewModel,
    private val themeMode: ThemeMode,
    private val onThemeMode: (ThemeMode) -> Unit,
) {

    /**
     * As an operator, this lets callers write content(destination) on an instance, as if it were a
     * plain composable function.
     */
    @Composable
    operator fun invoke(destination: Destination) {
        // The top padding adds to the inset: a 24dp status bar inset with 16dp screenPadding puts
        // the first child 40dp down. The start side is not inset. contentSurface comes before the
        // padding modifiers, so it spans the full filled area while only the children are inset.
        Column(
            modifier = Modifier.fillMaxSize().contentSurface().windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Vertical + WindowInsetsSides.End),
            ).padding(top = LocalCarDimens.current.screenPadding),
        ) {
            // Branches are tried in order, so the pages filter must stay first; if it were moved
            // lower, an excluded page would match its own branch and render.
            when {
                // A top-level page is only rendered when it is one of the shell's pages.
                destination is Destination.TopLevel && destination !in pages -> Unit
                destination == Destination.Home -> HomeScreen(main, trips, navigator)
                destination == Destination.Trips -> TripsScreen(trips, navigator)
                destination == Destination.Charging -> ChargingScreen(main, trips, navigator)
                destination == Destination.Battery -> BatteryScreen(main, trips, navigator)
                destination == Destination.Vehicle -> VehicleScreen(main, trips, navigator)
                // Display gets the features model and a bound reference to main's
                // refreshDiagnostics, not main itself.
                destination == Destination.Display -> DisplayScreen(features, navigator, main::refreshDiagnostics)
                // Only Settings receives the theme mode and its setter, passed straight through
                // from the constructor.
                destination == Destination.Settings ->
                    SettingsScreen(main, trips, features, navigator, themeMode, onThemeMode = onThemeMode)
                destination == Destination.Temperature -> TripTemperatureScreen(trips, navigator)
                // Detail destinations are matched by type, and the screen gets the id carried on
                // this instance.
                destination is Destination.TripDetail -> TripDetailScreen(destination.id, trips, navigator)
                destination is Destination.SessionDetail -> SessionDetailScreen(destination.id, trips, navigator)
                destination == Destination.PackCapacity -> PackCapacityScreen(trips, navigator)
                destination == Destination.Tariffs -> TariffScreen(trips, navigator)
                destination == Destination.CarSetup -> CarSetupScreen(main, navigator)
                destination == Destination.DataAndBackup -> DataScreen(trips, navigator)
                destination == Destination.DashboardFit -> DashboardFitScreen(features, navigator)
                // The colour editor reads mode and role off the destination; any destination still
                // unmatched after this falls to error() and throws IllegalStateException.
                destination is Destination.DashboardColours ->
                    ColourEditorScreen(features, navigator, destination.mode, destination.role)
                // Updates shows the updates page in a titled detail scaffold.
                destination == Destination.Updates ->
                    DetailScaffold(stringResource(R.string.up_settings_updates), navigator) { UpdatesPage() }
                else -> error("Unhandled destination $destination")
            }
        }
    }
}
