/*
 * Renders the body of a charging session's meter section inside a Column. The constructor captures
 * the dimensions, the session, the currency, the shared typed-text state and the view model.
 * invoke emits a row with a text field and a save button, an optional shortfall note, and a
 * currency line. The field writes into typedDelegate and the save button parses that same state,
 * so the text survives recomposition as long as the caller keeps the same MutableState.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.present.TripsText
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.ShownValue
import dev.landarex.ui.theme.CarDimens

/** Section body for a charging session's meter reading: the typed value with
 *  a save button, the shortfall note when there is one, and the price currency. */
internal class MeterReading1(val dimens: CarDimens,
    val session: ChargingSession,
    val currency: String,
    val typedDelegate: MutableState<String>,
    val trips: TripsViewModel,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {

                // spacedBy puts dimens.gap between the field and the button, and both are centred
                // vertically.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Every keystroke is written straight into typedDelegate without filtering, so
                    // the field can hold non-numeric text; the decimal keyboard only shapes the
                    // input method.
                    CarTextField(
                        value = typedDelegate.value,
                        onValueChange = typedDelegate::value.setter,
                        { Text("kWh") },
                        keyboardType = KeyboardType.Decimal,
                        modifier = Modifier.width(280.dp),
                    )
                    SecondaryButton(stringResource(R.string.s_save)) {
                                // Parsing trims whitespace and turns every comma into a dot, so
                                // "12,5 " is sent as 12.5, while "1,2,3" becomes "1.2.3" and
                                // fails. Empty or non-numeric text becomes null, and that null is
                                // passed on to setMeterReading rather than rejected here.
                                trips.setMeterReading(
                                    session.id,
                                    typedDelegate.value.trim().replace(',', '.').toDoubleOrNull(),
                                )
                            }
                }
                // The note is shown only when meterShortfall returns non-null for this session.
                TripsText.meterShortfall(session)?.let { note ->
                    ShownValue(note, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Start)
                }
                // currency fills the format argument of the s_detail_prices_in string.
                Text(
                    text = stringResource(R.string.s_detail_prices_in, currency),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

    }
}
