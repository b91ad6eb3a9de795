/*
 * Renders the screen where the user sets the capacity in kWh: by typing a value, by confirming the
 * model's default, or by picking a known model. It reads the view model's ui flow and rebuilds
 * from it. Every action goes back through TripsViewModel's confirmCapacity or setCarModel, and the
 * updated capacity returns through ui. ModelRow draws each selectable entry in the model list.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.core.energy.CapacitySource
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.Units
import dev.landarex.ui.DetailScaffold
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.said
import dev.landarex.ui.text.saidOrNull
import dev.landarex.ui.theme.LocalCarDimens

/** Decimal places shown for the current capacity in the field. */
private const val CAPACITY_DECIMALS = 1

/** A selectable row for one known model, or for "not listed". */
@Composable
private fun ModelRow(name: String, note: String, selected: Boolean, onClick: () -> Unit) {
    val dimens = LocalCarDimens.current
    val scheme = MaterialTheme.colorScheme
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        // Tonal for the active row, recessed for the rest.
        color = if (selected) scheme.secondaryContainer else scheme.surfaceContainerHigh,
        contentColor = if (selected) scheme.onSecondaryContainer else scheme.onSurface,
    ) {
        // The padding uses the car dimens gap, and the 2 dp spacing keeps the name and its note
        // visually paired.
        Column(
            modifier = Modifier.padding(dimens.gap),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(name, style = MaterialTheme.typography.titleSmall)
            // The note is drawn in the muted variant colour even inside a selected row, so it
            // reads as secondary to the name.
            Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun PackCapacityScreen(trips: TripsViewModel, navigator: Navigator) {
    val dimens = LocalCarDimens.current
    // Reading with lifecycle awareness stops collection while the screen is not at least started,
    // and the state recomposes from the latest value when it resumes.
    val ui by trips.ui.collectAsStateWithLifecycle()
    val sayer = rememberSayer()

    // The typed text is keyed on ui.capacity and the locale, so a new capacity from the view model
    // or a locale change discards unsaved typing and reseeds the field. A known kwh is formatted
    // to CAPACITY_DECIMALS places, so 60.0 shows with one decimal. A null kwh starts the field
    // empty.
    val typed = remember(ui.capacity, sayer.locale) {
        mutableStateOf(ui.capacity.kwh?.let { Units.fixed(it, CAPACITY_DECIMALS, sayer.locale) }.orEmpty())
    }

    DetailScaffold(
        title = stringResource(R.string.s_capacity_title),
        navigator = navigator,
        subtitle = saidOrNull(CapacityPresentation.headline(ui.capacity)),
    ) {
        // ── What the capacity is used for. ──
        SectionCard(title = stringResource(R.string.s_capacity_what_for)) {
            Text(saidOrNull(CapacityPresentation.detail(ui.capacity)).orEmpty(), style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(R.string.s_capacity_what_for_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // ── Type the capacity. ──
        SectionCard(title = stringResource(R.string.s_capacity_set_it)) {
            // The notice line appears only when saidOrNull yields text, and it is drawn in the
            // error colour.
            saidOrNull(ui.notice)?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimens.gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CarTextField(
                    value = typed.value,
                    onValueChange = { typed.value = it },
                    label = "kWh",
                    modifier = Modifier.width(260.dp),
                    keyboardType = KeyboardType.Decimal,
                    textStyle = MaterialTheme.typography.titleLarge,
                )
                // With the comma swap, "58,5" parses as 58.5. Text that still fails to parse, such
                // as an empty field or letters, is passed as null, so handling that case is left
                // to confirmCapacity.
                PrimaryButton(stringResource(R.string.s_capacity_save), {
                    // Accept a decimal comma as well as a point.
                    trips.confirmCapacity(typed.value.replace(',', '.').toDoubleOrNull())
                })
                // Offered only while the capacity is the model's default.
                if (ui.capacity.source == CapacitySource.MODEL_DEFAULT) {
                    // This button sends the current kwh unchanged through the same confirmCapacity
                    // path as a typed value. If kwh is null, the label's value falls back to an
                    // empty string.
                    SecondaryButton(
                        stringResource(R.string.s_capacity_confirm_value, saidOrNull(Units.kwh(ui.capacity.kwh)).orEmpty()),
                        { trips.confirmCapacity(ui.capacity.kwh) },
                    )
                }
            }
            // The bounds 1 and 1000 are only format arguments for the note; nothing on this screen
            // checks the typed value against them.
            Text(
                stringResource(
                    R.string.s_capacity_band_note,
                    1,
                    1000,
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // ── Or choose the model. ──
        SectionCard(
            title = stringResource(R.string.s_capacity_pick_model),
            note = stringResource(R.string.s_capacity_pick_model_note),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(dimens.gap)) {
                // A model row is marked selected when the capacity's modelName equals that model's
                // name exactly, so at most one listed row lights up. Tapping it hands the name to
                // setCarModel.
                trips.knownModels().forEach { model ->
                    ModelRow(
                        name = model.name,
                        note = said(CapacityPresentation.modelNote(model)),
                        selected = ui.capacity.modelName == model.name,
                        onClick = { trips.setCarModel(model.name) },
                    )
                }
                // "Not listed" clears the chosen model.
                ModelRow(
                    name = stringResource(R.string.s_capacity_not_listed),
                    note = stringResource(R.string.s_capacity_not_listed_note),
                    selected = ui.capacity.source == CapacitySource.UNSET,
                    onClick = { trips.setCarModel(null) },
                )
            }
        }
    }
}
