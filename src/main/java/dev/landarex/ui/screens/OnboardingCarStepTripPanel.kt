/*
 * Renders the trip cost step: a title with a note on the left and a three-way choice on the right,
 * plus a custom price field shown only for the third choice. The selected index is held by the
 * caller and changed through onTripMode, and custom price text likewise flows out through
 * onCustom.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import dev.landarex.R
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

@Composable
internal fun OnboardingCarStepTripPanel(
    tripMode: Int,
    onTripMode: (Int) -> Unit,
    custom: String,
    onCustom: (String) -> Unit,
    perKwh: String?,
    invalid: String,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            PanelTitle(stringResource(R.string.s_onboard_trip_cost))
            Spacer(Modifier.height(Space.hair))
            Text(
                stringResource(R.string.s_onboard_trip_cost_note),
                color = LocalCarColors.current.textSecondary,
                style = LocalCarType.current.label.copy(fontWeight = FontWeight.Normal)
            )
        }
        Spacer(Modifier.width(Space.gutter))
        // The order of options fixes the index sent to onTripMode: 0 for home, 1 for DC and 2 for
        // custom, which is the value the check below tests.
        ChoiceRow(
            options = listOf(
                stringResource(R.string.s_onboard_trip_home),
                stringResource(R.string.s_onboard_trip_dc),
                stringResource(R.string.s_onboard_trip_custom)
            ),
            selected = tripMode,
            onSelect = onTripMode,
            modifier = Modifier.weight(1.1f),
        )
    }
    // Mode 2 is the custom price choice, which needs its own input field
    if (tripMode == 2) {
        Row(Modifier.padding(top = Space.gap), verticalAlignment = Alignment.Top) {
            // This weight 1f spacer and the gutter-wide one after it mirror the title column and
            // gap above, so the custom field at weight 1.1f lines up under the choice row.
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.width(Space.gutter))
            // Edits pass through numeric before onCustom, and the field is flagged while number
            // returns null for the custom text.
            WizardField(
                label = stringResource(R.string.s_onboard_trip_custom_price),
                value = custom,
                onValueChange = { onCustom(numeric(it)) },
                suffix = perKwh,
                invalidText = invalid,
                invalid = (number(custom)) == null,
                modifier = Modifier.weight(1.1f),
                imeAction = ImeAction.Done
            )
        }
    }
}
