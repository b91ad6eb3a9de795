package dev.landarex.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion

/** Size of the tick drawn by [CheckPop]. */
private val CHECK_SIZE: Dp = 20.dp

/**
 * One car in the catalogue list, ticked when selected.
 *
 * A car drawn with the generic silhouette (other than the generic entry itself) carries a
 * note pill saying so.
 */
@Composable
private fun CarRow(
    entry: CarEntry,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    SelectableRow(
        title = entry.name,
        trailing = if (selected) CarIcons.check else null,
        selected = selected,
        onClick = onClick,
        extra = if (entry.drawnAsGeneric && entry != CarCatalogue.GENERIC) {
            { ValuePill(stringResource(R.string.s_vehicle_generic_drawing), colors.textMuted) }
        } else {
            null
        }
    )
}

/**
 * The onboarding step for the car: the chosen car with its catalogue picker, its capacity
 * and the electricity prices.
 */
@Composable
private fun ColumnScope.CarStep(
    main: MainViewModel,
    trips: TripsViewModel,
    chosen: CarEntry,
    active: Boolean,
    capacity: String,
    capacityTyped: Boolean,
    onCapacity: (String?) -> Unit,
    showErrors: Boolean,
    currency: String,
    onCurrency: (String) -> Unit,
    homePrice: String,
    onHomePrice: (String) -> Unit,
    publicPrice: String,
    onPublicPrice: (String) -> Unit,
    tariffIndex: Int,
    onTariffIndex: (Int) -> Unit,
    note: String,
    onNote: (String) -> Unit,
) {
    val sayer = rememberSayer()
    // The button shows the car from main.car, while chosen only marks the selection inside the
    // picker.
    val car by main.car.collectAsStateWithLifecycle()
    var picking by remember { mutableStateOf(false) }
    val kWh = sayer.unitLabel(Measure.KWH)
    val currencySign = Units.currencySign(currency)
    // Both price fields share this label and differ only in their value and callback.
    val perKwhFmt = stringResource(R.string.s_onboard_per_kwh, currencySign)
    val invalidNumber = stringResource(R.string.s_onboard_invalid_number)
    StepHeader(stringResource(R.string.s_onboard_car_title), stringResource(R.string.s_onboard_car_subtitle), active)

    StepBody {
        // The current car; a tap opens the catalogue.
        Button(
            onClick = { picking = true },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(car.name) }
        Spacer(Modifier.height(8.dp))
        // A comma counts as the decimal separator, so "75,5" parses as 75.5. An empty or
        // non-numeric entry is flagged only once showErrors is set, not while the user types.
        val capacityInvalid = showErrors && capacity.replace(",", ".").toFloatOrNull() == null
        OutlinedTextField(
            value = capacity,
            onValueChange = { onCapacity(it) },
            label = { Text(kWh) },
            isError = capacityInvalid,
            supportingText = if (capacityInvalid) {
                { Text(invalidNumber) }
            } else {
                null
            },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = homePrice,
            onValueChange = { onHomePrice(it) },
            label = { Text(perKwhFmt) },
            prefix = { Text(currencySign) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = publicPrice,
            onValueChange = { onPublicPrice(it) },
            label = { Text(perKwhFmt) },
            prefix = { Text(currencySign) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    if (picking) {
        val yourCar = stringResource(R.string.s_onboard_your_car)
        CarDialog(
            title = yourCar,
            onDismiss = { picking = false },
            confirmButton = {
                TextButton(onClick = { picking = false }) { Text(stringResource(android.R.string.ok)) }
            },
        ) {
            // Choosing a car closes the dialog; a capacity the user hasn't typed is cleared.
            CarCataloguePicker(chosen) {
                main.chooseCar(it)
                // A capacity the user typed is kept across car changes. Only an untyped one is
                // passed on as null.
                if (!capacityTyped) {
                    onCapacity(null)
                }
                picking = false
            }
        }
    }
}

/**
 * A tick that pops in after a short delay whenever [trigger] changes; with motion off it is
 * shown at once.
 */
@Composable
private fun CheckPop(trigger: Any) {
    val colors = LocalCarColors.current
    val motion = LocalCarMotion.current
    // Keying on trigger creates a fresh Animatable each time it changes, so the tick restarts
    // hidden at scale 0 instead of staying at 1 from the last pop. With motion off it starts at 1
    // and needs no animation.
    val reveal = remember(trigger) { Animatable(if (motion.enabled) 0f else 1f) }
    LaunchedEffect(trigger) {
        // The value already sits at 1 here, so there is nothing to animate.
        if (!motion.enabled) return@LaunchedEffect
        // The tick waits 600 ms, then springs in. A damping ratio of 0.5 overshoots past full size
        // before settling at 1.
        kotlinx.coroutines.delay(600)
        reveal.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 420f))
    }
    Icon(
        imageVector = CarIcons.check,
        contentDescription = null,
        tint = colors.primaryBright,
        modifier = Modifier
            .size(CHECK_SIZE)
            .graphicsLayer { reveal.value.let { t -> scaleX = t; scaleY = t } },
    )
}
