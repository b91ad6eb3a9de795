package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.present.CellSpreadVerdict
import dev.landarex.core.present.HealthTone
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.BatteryLiveUi
import dev.landarex.ui.components.CellSpreadTrack
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * The minimum height of the title row of every card header.
 */
private val TITLE_SLOT = 22.dp

/**
 * The fixed slot that holds the ⓘ at the top-right of a card.
 */
private val INFO_SLOT = 24.dp

/**
 * The glyph inside that slot.
 */
private val INFO_GLYPH = 16.dp

/**
 * Header row of a battery card: icon tile, title, an optional ⓘ and an optional trailing slot.
 */
@Composable
internal fun CardHeader(
    icon: ImageVector,
    title: String,
    /** Shows the ⓘ. Cards with nothing to add pass false. */
    showInfo: Boolean = true,
    /** One trailing affordance after the title. */
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    androidx.compose.foundation.layout.Row(
        // [TITLE_SLOT] sets the row's floor height; the width is left unbounded and the title below owns [weight](1f).
        modifier = Modifier.heightIn(min = TITLE_SLOT),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconTile(icon)
        Spacer(Modifier.width(Space.snug))
        // [1f] takes the spare width, so the ⓘ and the trailing affordance sit at the row's right edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            style = type.titleSmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (showInfo) {
            // The slot is wider than the glyph and aligns it to the end, so 24 dp minus 16 dp
            // leaves 8 dp between the title and the ⓘ. Cards that hide the ⓘ get that width back
            // for the title.
            Box(
                modifier = Modifier.width(INFO_SLOT),
                contentAlignment = Alignment.CenterEnd,
            ) {
                Icon(
                    imageVector = CarIcons.InfoOutline,
                    contentDescription = stringResource(R.string.s_battery_info_more),
                    tint = colors.textSecondary,
                    modifier = Modifier.size(INFO_GLYPH),
                )
            }
        }
        // The trailing content runs in this RowScope, so it can use weight or align against the
        // header row.
        trailing?.invoke(this)
    }
}

/**
 * Cell Spread. The reading (high-low in millivolts) and a track with a health bar that changes colour with the reading,
 * with the minimum and maximum cell voltages below.
 */
@Composable
internal fun CellsCard(
    live: BatteryLiveUi,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val say = rememberSayer()
    val spreadMv = live.cellSpreadMillivolts
    val spreadHealth = CellSpreadVerdict.of(spreadMv)
    // The health colour follows the verdict's tone; without a verdict it reads muted.
    val healthColour = when (spreadHealth?.tone) {
        HealthTone.HEALTHY, HealthTone.OK -> colors.success
        HealthTone.STRAINED -> colors.warning
        null -> colors.textMuted
    }
    BatteryCard(modifier, onClick) {
        CardHeader(
            icon = CarIcons.Cells,
            title = stringResource(R.string.s_battery_cells_title),
        )
        Spacer(Modifier.height(Space.gap))
        // The spread in millivolts, with the verdict beside it in the health colour.
        ValueRow(
            value = spreadMv?.let { Say.Amount(it, Measure.MILLIVOLT) },
            trailing = spreadHealth?.let { verdict ->
                @Composable { Text(text = stringResource(verdict.labelRes), color = healthColour) }
            },
        )
        Spacer(Modifier.height(Space.gap))
        // The track marks the 20 mV and 50 mV bounds.
        val bound20 = say.of(Say.Amount(20.0, Measure.MILLIVOLT))
        val bound50 = say.of(Say.Amount(50.0, Measure.MILLIVOLT))
        CellSpreadTrack(
            spreadMv,
            healthColour,
            bound20,
            bound50,
            Modifier
                .fillMaxWidth()
                .height(CELL_TRACK_HEIGHT),
            20.0,
            50.0,
        )
        Spacer(Modifier.height(Space.snug))
        // Min and Max side by side on one line; both show only while a spread is known.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Space.gutter),
            verticalAlignment = Alignment.Top,
        ) {
            InlineStat(
                label = stringResource(R.string.s_battery_min),
                value = live.cellVoltageMinV?.takeIf { spreadMv != null }?.let { Say.Amount(it.toDouble(), Measure.VOLT_CELL) },
            )
            InlineStat(
                label = stringResource(R.string.s_battery_max),
                value = live.cellVoltageMaxV?.takeIf { spreadMv != null }?.let { Say.Amount(it.toDouble(), Measure.VOLT_CELL) },
            )
        }
    }
}

/** Height of the cell-spread track. */
private val CELL_TRACK_HEIGHT = 26.dp
