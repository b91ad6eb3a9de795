/*
 * Shows a small floating overlay for the engine sound with a drag grip and three buttons: sound,
 * pops and engine pack. EngineSwitchWindow hands the position, move and discard callbacks straight
 * to FloatingWindow and puts its content inside it. That content reads the ui StateFlow, so each
 * new EngineSwitchUi redraws the panel. The buttons never change state themselves: a tap only
 * calls out, and the new state must come back through the flow before the panel changes.
 * engineShortName turns the current pack id into the engine button's short label.
 */
package dev.landarex.sound

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DragIndicator
import androidx.compose.material.icons.rounded.VolumeOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.landarex.R
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.widget.FloatingWindow

import kotlinx.coroutines.flow.StateFlow

/**
 * The engine sound's floating switch over other apps ([EngineSwitchPanel]): sound on/off, pops,
 * and the next engine pack. A drag moves it (the place is kept through [onMoved]); dropping it on
 * the discard target hides it for good ([onHide]).
 *
 * Only touched on the main thread.
 */
class EngineSwitchWindow(
    context: Context,
    private val ui: StateFlow<EngineSwitchUi>,
    position: () -> Pair<Int, Int>?,
    onMoved: (Int, Int) -> Unit,
    private val onMaster: () -> Unit,
    private val onPops: () -> Unit,
    private val onCycle: () -> Unit,
    onHide: () -> Unit,
) {
    /**
     * The window is built once, in the constructor. show and hide only forward to it, so both act
     * on this one instance.
     */
    private val window = FloatingWindow(
        context = context,
        title = "LandaRex engine switch",
        position = position,
        moveTo = onMoved,
        discard = onHide,
    ) { drag ->
        val shown by ui.collectAsState()
        // The drag modifier from FloatingWindow sits on the Box around the whole panel, so the
        // drag applies to the full panel area and not only to the grip icon.
        Box(modifier = drag) {
            EngineSwitchPanel(shown, onSound = onMaster, onPops = onPops, onEngine = onCycle)
        }
    }

    fun show() = window.show(1f)

    fun hide() = window.hide()
}

/**
 * The fixed 284 by 72 dp size matches the children: 24 + 76 + 76 + 88 = 264 dp of widths, plus
 * three 4 dp gaps (12) and 4 dp padding on each side (8), gives 284. The height leaves 72 − 8 = 64
 * dp for each button's fillMaxHeight.
 */
@Composable
fun EngineSwitchPanel(
    ui: EngineSwitchUi,
    onSound: () -> Unit,
    onPops: () -> Unit,
    onEngine: () -> Unit,
) {
    Row(
        modifier = Modifier
            .size(284.dp, 72.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(LocalCarColors.current.surfaceElevated, RoundedCornerShape(16.dp))
            .border(1.dp, LocalCarColors.current.border, RoundedCornerShape(16.dp))
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The grip is decorative, so it has no content description. It only hints at dragging; the
        // drag itself comes from the enclosing Box.
        Icon(
            imageVector = Icons.Rounded.DragIndicator,
            contentDescription = null,
            tint = LocalCarColors.current.textMuted,
            modifier = Modifier.width(24.dp),
        )
        // Both the icon and the highlight follow soundOn, so the off state shows the muted speaker
        // on an unselected background.
        SwitchButton(
            vector = if (ui.soundOn) CarIcons.speaking else Icons.Rounded.VolumeOff,
            label = stringResource(R.string.s_sound_switch_sound),
            selected = ui.soundOn,
            width = 76.dp,
            onClick = onSound,
        )
        SwitchButton(
            vector = CarIcons.heat,
            label = stringResource(R.string.s_sound_switch_pops),
            selected = ui.popsOn,
            width = 76.dp,
            onClick = onPops,
        )
        // The engine button is never highlighted and has no icon. It shows the current pack's
        // short name, and each tap asks onEngine for the next pack.
        SwitchButton(
            vector = null,
            label = stringResource(engineShortName(ui.packId)),
            selected = false,
            width = 88.dp,
            onClick = onEngine,
        )
    }
}

/**
 * When selected is true, the background switches to primary and the icon and text to onPrimary.
 * The clip comes before clickable, so the press ripple stays inside the rounded 12 dp shape.
 */
@Composable
private fun SwitchButton(
    vector: ImageVector?,
    label: String,
    selected: Boolean,
    width: Dp,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    Box(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (selected) colors.primary else colors.surfaceHigh,
                RoundedCornerShape(12.dp),
            )
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (vector != null) {
                Icon(
                    imageVector = vector,
                    contentDescription = null,
                    tint = if (selected) colors.onPrimary else colors.textSecondary,
                    modifier = Modifier.size(26.dp),
                )
            }
            // A text-only button gets 16 sp bold, while an icon button gets 13 sp normal. A single
            // line with ellipsis keeps a long label from growing past the fixed button width.
            Text(
                text = label,
                color = if (selected) colors.onPrimary else colors.textPrimary,
                fontSize = if (vector != null) 13.sp else 16.sp,
                fontWeight = if (vector == null) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Any id not listed falls back to the flat4 label, so an unknown pack still gets a name.
 */
fun engineShortName(id: String): Int = when (id) {
    "v8" -> R.string.s_sound_short_v8
    "diesel" -> R.string.s_sound_short_diesel
    "six" -> R.string.s_sound_short_six
    "v8it" -> R.string.s_sound_short_v8it
    "v12" -> R.string.s_sound_short_v12
    "vtwin" -> R.string.s_sound_short_vtwin
    else -> R.string.s_sound_short_flat4
}
