package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.ui.ConnectionCard
import dev.landarex.ui.Destination
import dev.landarex.ui.Navigator
import dev.landarex.ui.SetupCard
import dev.landarex.ui.components.LocalLink
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.StatusChip
import dev.landarex.ui.components.StatusDot
import dev.landarex.ui.components.ValuePill
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

private val STATUS_DOT = 8.dp

/**
 * The status glance of the hero area.
 *
 * Charging wins over everything else shown here.
 *
 * While charging, [pills] carry the charge facts. They are rendered as one [ValuePill] with the
 * energy tone. When there are no pills the word "Charging" stands alone.
 */
@Composable
fun HeroStatusSlot(
    charging: Boolean,
    showBattery: Boolean,
    capacity: PackCapacityChoice,
    setup: SetupCard,
    connection: ConnectionCard,
    navigator: Navigator,
    modifier: Modifier = Modifier,
    pills: List<String>? = null,
    driving: Boolean? = null,
    bateria: Double? = null,
    tocavel: Boolean = true,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current

    // A touchable slot is at least a touch target high; otherwise it is sized by its content.
    Box(
        modifier = if (tocavel) modifier.heightIn(min = LocalCarDimens.current.touchTarget) else modifier,
        contentAlignment = Alignment.CenterStart,
    ) {
        // Branch order is the priority: charging, setup, capacity, connection, then drive state
        // and battery. Moving a branch changes which state hides the others.
        when {
            // Only a null list falls through to the plain word; an empty list still goes to
            // ValuePill.
            charging && pills != null -> {
                ValuePill(pills, colors.energy, icon = CarIcons.bolt)
            }

            charging -> {
                ValuePill(stringResource(R.string.s_state_charging), colors.energy, icon = CarIcons.bolt)
            }

            // Setup still needs a run or is running: the chip leads to the car setup.
            setup.needsRun || setup.running -> {
                StatusChip(
                    setup.headline.said(),
                    if (setup.running) colors.primaryBright else colors.danger,
                    if (setup.running) CarIcons.info else CarIcons.problem,
                    onAction = { navigator.push(Destination.CarSetup) },
                )
            }

            // Setup is done and the pack capacity needs attention: the chip leads to it.
            showsCapacityChip(charging, setup, capacity) -> {
                StatusChip(
                    CapacityPresentation.headline(capacity).said(),
                    colors.warning,
                    CarIcons.attention,
                    onAction = { navigator.push(Destination.PackCapacity) },
                )
            }

            // With the battery hidden, the connection row replaces the drive and battery states,
            // so driving and bateria are ignored.
            !showBattery -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    StatusDot(LocalLink.current.live, size = STATUS_DOT)
                    Spacer(Modifier.width(Space.hair))
                    // The connection headline may wrap to two lines and is then ellipsized, so the
                    // row stays bounded.
                    Text(
                        connection.headline.said(),
                        style = type.label,
                        color = colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // This sits before the battery check, so a low battery is not shown until a drive
            // state is known.
            driving == null -> {
                // No drive state yet: the row shows nothing.
            }

            // Battery below 20: the state above, the action to plan charging below.
            bateria != null && bateria < 20 -> {
                // Low battery outranks driving and parked. The threshold is strict: 19.9 shows
                // this column, 20 does not. A null battery falls through to the drive state.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    ValuePill(
                        stringResource(R.string.s_battery_state_low),
                        colors.danger,
                        icon = CarIcons.batteryLow,
                    )
                    Spacer(Modifier.height(Space.gap))
                    SecondaryButton(
                        stringResource(R.string.s_battery_plan_charge),
                        onClick = { navigator.select(Destination.Charging) },
                        icon = CarIcons.charging,
                    )
                }
            }

            // driving cannot be null here because the branch above already caught null.
            driving -> {
                ValuePill(stringResource(R.string.s_battery_state_driving), colors.primaryBright, icon = CarIcons.gauge)
            }

            else -> {
                ValuePill(stringResource(R.string.s_battery_state_parked), colors.textSecondary, icon = CarIcons.parking)
            }
        }
    }
}

// Whether the slot shows the capacity chip, decidable without Compose.
fun showsCapacityChip(
    charging: Boolean,
    setup: SetupCard,
    capacity: PackCapacityChoice,
): Boolean =
    !charging &&
        !setup.needsRun &&
        !setup.running &&
        capacity.needsAttention
