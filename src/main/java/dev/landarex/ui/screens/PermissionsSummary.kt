/*
 * Shows a permission status pill and, while no permission is granted, a button that requests both
 * runtime permissions at once. The pill's text, color and icon all switch on whether granted
 * equals total: success styling when every permission is held, and warning styling with a
 * granted-of-total count otherwise.
 */
package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space

@Composable
internal fun PermissionsSummary(
    granted: Int,
    total: Int,
    colors: CarColors,
    trips: TripsViewModel,
    bothLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
    // For example, granted 1 and total 2 passes both numbers into the summary string, while 2 of 2
    // uses the all-granted string instead.
    val summary = if (granted == total) stringResource(R.string.s_onboard_perm_all)
    else stringResource(R.string.s_onboard_perm_summary, granted, total)
    ValuePill(
        text = summary,
        color = if (granted == total) colors.success else colors.warning,
        icon = if (granted == total) CarIcons.granted else CarIcons.permissions,
    )
    // Offer a one-tap request only while nothing has been granted yet.
    if (granted == 0) {
        // The spacer sits inside the condition, so no gap trails the pill when the button is
        // hidden.
        Spacer(Modifier.width(Space.gap))
        val allowAllLabel = stringResource(R.string.s_onboard_allow_all)
        // Remembered per trips and launcher, so the click lambda keeps its identity across
        // recompositions.
        val onAllowAll = remember(trips, bothLauncher) {
            { permissionsStepThreeAction(trips, bothLauncher) }
        }
        PrimaryButton(
            text = allowAllLabel,
            onClick = onAllowAll,
            icon = CarIcons.permissions,
            size = ButtonSize.Regular,
        )
    }
}
