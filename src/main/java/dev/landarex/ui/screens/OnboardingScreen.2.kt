package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.cars.CarEntry
import dev.landarex.core.setup.BackgroundWork
import dev.landarex.ui.components.BrandLockup
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// --- Background-work step ---------------------------------------------------

/**
 * Onboarding step about letting the app keep running in the background. The
 * settings screen that was last opened is kept in [opened] across recreation.
 */
@Composable
internal fun BackgroundStep(scope: ColumnScope, invalid: Boolean) {
    val context = LocalContext.current
    var opened by rememberSaveable {
        // neverEqualPolicy makes every assignment notify readers, even one equal to the current
        // value, so reopening the same settings screen still recomposes the panel.
        mutableStateOf<BackgroundWork.Opened?>(null, neverEqualPolicy())
    }
    // The header goes compact whenever the step is invalid, freeing room for the panel below.
    StepHeader(
        title = stringResource(R.string.s_onboard_keep_running_title),
        sub = stringResource(R.string.s_onboard_background_why),
        compact = invalid,
    )
    StepBody(scope) {
        Panel(Modifier.fillMaxWidth()) {
            // The panel both reads and writes opened through onOpenedChange, so the choice
            // survives recreation in this step's saved state.
            BackgroundPanelContent(
                opened = opened,
                context = context,
                onOpenedChange = { opened = it },
            )
        }
    }
}

// --- Brand panel ------------------------------------------------------------

private val LOCKUP_MARK = 0.52f
private val LOCKUP_ROW = 0.72f.dp
private val INFO_GLYPH = 0.068f.dp

/**
 * The brand identity column: the `BrandLockup` lockup, the numbered step list,
 * a muted "change-the-rest-later" line, and the signature.
 */
@Composable
internal fun BrandPanel(
    steps: List<OnboardingStep>,
    punch: Int,
    fresh: Int,
    nearRolling: (Int) -> Unit,
    hasBackground: Boolean,
    compact: Boolean,
    onStep: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val onBrand = colors.onPrimary
    Column(
        modifier = modifier.padding(top = if (compact) Space.tight else Space.gap, bottom = Space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BrandLockup(
            color = onBrand,
            modifier = Modifier.height(LOCKUP_ROW),
            iconFraction = LOCKUP_MARK,
        )
        Spacer(
            Modifier.height(if (compact) Space.section else Space.page),
        )
        StepList(steps, punch, fresh, nearRolling, hasBackground, onStep)
        // The weighted spacer takes all leftover height, pushing the info note and signature to
        // the bottom; it only does so when the incoming modifier gives the column a bounded
        // height.
        Spacer(Modifier.weight(1f))
        Row(
            Modifier.padding(start = Space.hair),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Icon(
                imageVector = CarIcons.info,
                contentDescription = null,
                tint = onBrand.copy(alpha = 0.8f),
                modifier = Modifier.padding(top = 1.dp).size(INFO_GLYPH),
            )
            Spacer(Modifier.width(Space.tight))
            // The note is capped at three lines so a long translation cannot push the signature
            // off the panel.
            Text(
                text = stringResource(R.string.s_onboard_change_later),
                style = type.label.copy(fontWeight = FontWeight.Normal),
                color = onBrand.copy(alpha = 0.86f),
                maxLines = 3,
            )
        }
        Spacer(Modifier.height(Space.snug))
        // Signature is the last line.
        Text(
            text = stringResource(R.string.s_onboard_made_by),
            modifier = Modifier.padding(start = Space.hair),
            style = type.caption,
            color = onBrand.copy(alpha = 0.7f),
        )
    }
}

// --- Car catalogue picker ---------------------------------------------------

/**
 * The "your car" list: one [CarRow] per bundled catalogue entry, the one matching
 * [current] marked as selected. Tapping a row passes its entry to [onChoose].
 */
@Composable
fun CarCataloguePicker(current: CarEntry?, onChoose: (CarEntry) -> Unit) {
    val dimens = LocalCarDimens.current
    Column(
        verticalArrangement = Arrangement.spacedBy(dimens.tightGap),
        horizontalAlignment = Alignment.Start,
    ) {
        CarCatalogue.ALL.forEach { entry ->
            CarRow(entry, entry.id == current?.id) { onChoose(entry) }
        }
    }
}
