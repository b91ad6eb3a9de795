/*
 * Draws a full-screen editor for one drive mode's cluster palette and hands the result to the view
 * model only when Apply is pressed. All edits go into a remembered PaletteDraft. Role tabs choose
 * which colour is live. The saturation/brightness field, the hue ruler, the hex field and the two
 * swatch grids all write into that draft through select, take and drag, or directly for hex input.
 * These keep three values in step: the draft, the handle position (hsv) and the hex text (typed).
 * A live preview follows the draft at a fixed pace, and Cancel leaves without calling the view
 * model.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.cluster.DashSwatch
import dev.landarex.cluster.DashboardPreviewView
import dev.landarex.core.cluster.ColourContrast
import dev.landarex.core.cluster.DashColours
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteDraft
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.delay

/**
 * Hue range in degrees: the ruler multiplies its 0..1 position by this, and the handle divides the
 * hue by it to find its place.
 */
private const val HUE_MAX = 360f

/** The hue strip's divisions: seven stops, one at each end. */
private const val HUE_STOPS = 6

/** How often the preview takes up the palette being edited. */
private const val PREVIEW_STEP_MS = 100L

/** Presets run in rows of this many. */
private const val PRESETS_IN_A_ROW = 10

/** A colour tab's swatch. */
private val TAB_SWATCH = 52.dp

/** Role tab height. */
private val TAB_HEIGHT = 96.dp

/** The preview's share of the width. */
private const val PREVIEW_SHARE = 0.52f

/** The picker's share of the width. */
private const val FIELD_SHARE = 0.48f

/** The cluster's own screen shape. */
private const val PREVIEW_RATIO = 1360f / 510f

/** The selector's handle. */
private val HANDLE = 60.dp

/** Ring around the handle, so it stays visible on any hue. */
private val HANDLE_RING = 5.dp

/**
 * Room reserved under the preview for the contrast warning, whether it shows or not,
 * so the swatches beneath do not jump when it appears.
 */
private val NOTE_ROOM = 64.dp

/** The quick swatches. */
private val QUICK_SWATCH = 68.dp

/** The hue ruler beside the field. */
internal val HUE_BAR = 104.dp

/** The hex row's height. */
private val HEX_ROOM = 112.dp

/**
 * Edits one drive mode's cluster colours. Nothing is stored until Apply.
 */
@Composable
fun ColourEditorScreen(
    features: FeaturesViewModel,
    navigator: Navigator,
    mode: DriveLook,
    startRole: PaletteRole,
) {
    // Collected with the lifecycle, so the header, preview and catalogue follow whatever clusterUi
    // emits while the screen is shown.
    val ui by features.clusterUi.collectAsStateWithLifecycle()
    val car = LocalCarColors.current
    val type = LocalCarType.current
    val dashboard = ui.settings.dashboard
    val storedLook = dashboard.lookFor(mode)
    // The remembered states below take no keys, so the draft is built from whatever catalogue is
    // present at first composition; a catalogue that arrives later does not rebuild it.
    val catalogue = ui.catalogue ?: ThemeCatalogue.EMPTY

    // The palette being drawn. Starts as what the look shows and is not what it gets
    // unless someone applies it.
    var draft by remember { mutableStateOf(PaletteDraft.of(catalogue, dashboard, mode)) }
    // startRole only decides the first selection; later changes to the argument are ignored
    // because the state is remembered without keys.
    var activeRole by remember { mutableStateOf(startRole) }
    // Where the handles sit, kept apart from the colour so a dark value keeps its hue.
    var hsv by remember { mutableStateOf(hsvOf(draft.working[activeRole])) }
    // What the hex row shows; it holds whatever was typed, valid or not.
    var typed by remember { mutableStateOf(draft.working[activeRole]) }
    // Feeds the second swatch grid; an empty list leaves that grid with only its title and the
    // "none yet" text below.
    val recent by features.recentColours.collectAsStateWithLifecycle()

    // Switches the live role without touching the draft, then reloads the handles and hex text
    // from that role's stored code so all three agree again.
    fun select(r: PaletteRole) {
        activeRole = r
        hsv = hsvOf(draft.working[r])
        typed = draft.working[r]
    }

    // Used by both swatch grids; hsv and typed are read back from the draft after with(), so they
    // show the code as the draft stores it rather than the raw pick.
    fun take(colour: String) {
        draft = draft.with(activeRole, colour)
        hsv = hsvOf(draft.working[activeRole])
        typed = draft.working[activeRole]
    }

    // Handles take the raw h, s, v from the finger instead of a round trip through the code, so
    // they sit exactly where dragged; the draft and hex text get the converted code.
    fun drag(h: Float, s: Float, v: Float) {
        hsv = Hsv(h, s, v)
        draft = draft.with(activeRole, DashColours.fromHsv(h, s, v))
        typed = draft.working[activeRole]
    }

    // Three bands: a header with actions, one row of role tabs, and a body that takes all
    // remaining height.
    Column(Modifier.fillMaxSize().padding(horizontal = LocalCarDimens.current.screenPadding)) {
        Row(
            Modifier.fillMaxWidth().padding(bottom = Space.gap),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.s_dash_colours_title), color = car.textPrimary, style = type.headline)
                // listOfNotNull drops the theme name when the stored theme id does not resolve,
                // leaving just the mode label with no stray separator.
                Text(
                    listOfNotNull(
                        modeLabel(mode),
                        catalogue.resolve(storedLook.themeId)?.nameIn(features.dashboardHost.lang()),
                    ).joinToString(" \u00b7 "),
                    color = car.textSecondary,
                    style = type.label,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Space.gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reset is followed by select on the same role because reset changes the draft but
                // not hsv or typed; without it the handles and hex text would keep the old colour.
                GhostButton(
                    stringResource(R.string.s_dash_colours_reset_button),
                    onClick = {
                        draft = draft.reset()
                        select(activeRole)
                    },
                    enabled = !draft.isOwn,
                    size = ButtonSize.Large,
                )
                // Only navigates back; the draft lives in remembered state, so nothing edited here
                // reaches the view model.
                GhostButton(
                    stringResource(R.string.s_cancel),
                    onClick = { navigator.back() },
                    size = ButtonSize.Large,
                )
                // The stored look is copied with only its palette replaced, so theme and other
                // fields stay as stored; the colours the draft used go along, and the screen
                // closes only after applyColours is called.
                PrimaryButton(
                    stringResource(R.string.s_dash_colours_apply),
                    onClick = {
                        features.applyColours(mode, storedLook.copy(palette = draft.toStore()), draft.used())
                        navigator.back()
                    },
                )
            }
        }

        Row(
            Modifier.fillMaxWidth().padding(bottom = Space.gap),
            horizontalArrangement = Arrangement.spacedBy(Space.gap),
            verticalAlignment = Alignment.Top,
        ) {
            // One tab per PaletteRole entry, each given equal weight so the row splits evenly
            // whatever the count.
            for (r in PaletteRole.entries) {
                RoleTab(roleLabel(r), draft.working[r], r == activeRole, { select(r) }, Modifier.weight(1f))
            }
        }

        // weight(1f) gives this body the height left after the header and tabs; both columns then
        // fill that height.
        Row(
            Modifier.weight(1f).fillMaxWidth().padding(bottom = Space.gap),
            horizontalArrangement = Arrangement.spacedBy(Space.section),
            verticalAlignment = Alignment.Top,
        ) {
            // Scrolls on its own when the room runs out.
            Column(
                Modifier.weight(PREVIEW_SHARE).fillMaxHeight().verticalScroll(rememberScrollState()),
            ) {
                // Reads the draft each recomposition, but only redraws the cluster at its own
                // pace.
                ColourPreview(features, mode, draft)
                // Reserved whether or not it is needed — see NOTE_ROOM.
                Box(Modifier.fillMaxWidth().height(NOTE_ROOM), contentAlignment = Alignment.CenterStart) {
                    // Checked on every recomposition against the active role, so the warning
                    // follows both edits and tab changes.
                    if (ColourContrast.hardToRead(draft.working, activeRole)) {
                        SettingNote(
                            stringResource(R.string.s_dash_colour_hard_to_read),
                            tone = NoteTone.WARNING,
                        )
                    }
                }
                // Both grids pick through take, and the highlight marks only a swatch whose string
                // equals the active code exactly.
                QuickColours(stringResource(R.string.s_dash_colour_presets), DashColours.PRESETS, draft.working[activeRole], ::take)
                QuickColours(stringResource(R.string.s_dash_colour_recent), recent, draft.working[activeRole], ::take)
                // QuickColours draws just its title for an empty list, so this line fills the
                // space beneath it.
                if (recent.isEmpty()) {
                    Text(
                        stringResource(R.string.s_dash_colour_recent_none),
                        color = car.textSecondary,
                        style = type.label,
                    )
                }
            }

            Column(
                Modifier.weight(FIELD_SHARE).fillMaxHeight(),
            ) {
                // The field and the hue bar take the height left above the hex row.
                BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                    // The row is pinned to the measured maxHeight so the field and the ruler get a
                    // definite height to fill.
                    Row(
                        Modifier.fillMaxWidth().height(maxHeight),
                        horizontalArrangement = Arrangement.spacedBy(Space.gap),
                    ) {
                        // Reads hsv.hue when the finger moves, so a field drag keeps the hue last
                        // set on the ruler.
                        SaturationBrightness(
                            hsv,
                            { s, v -> drag(hsv.hue, s, v) },
                            Modifier.weight(1f).fillMaxHeight(),
                        )
                        // The ruler keeps the current saturation and brightness and changes only
                        // the hue.
                        HueBar(
                            hsv,
                            { h -> drag(h, hsv.saturation, hsv.brightness) },
                            Modifier.width(HUE_BAR).fillMaxHeight(),
                        )
                    }
                }
                // The field shows typed, while the swatch beside it shows the draft's code, so a
                // half-typed code leaves the swatch on the last valid colour.
                HexRow(typed, draft.working[activeRole]) { code ->
                    // What you type stays in the field; only a valid code becomes the colour.
                    typed = code
                    // normalise returns null for a code it cannot read; the draft then stays
                    // unchanged. The typed text is never replaced by the normalised form.
                    DashColours.normalise(code)?.let {
                        draft = draft.with(activeRole, it)
                        hsv = hsvOf(it)
                    }
                }
            }
        }
    }
}

/**
 * The dashboard itself, drawn in the palette being edited.
 */
@Composable
private fun ColourPreview(
    features: FeaturesViewModel,
    mode: DriveLook,
    draft: PaletteDraft,
) {
    val car = LocalCarColors.current
    // Collected again here so the preview follows dashboard and scale changes without taking them
    // through the caller.
    val ui by features.clusterUi.collectAsStateWithLifecycle()

    // The preview takes up the edited palette once per step rather than on every change.
    val wanted = rememberUpdatedState(draft.working)
    // Starts on the first draft; later drafts reach the view only through the loop below.
    var shown by remember { mutableStateOf(draft.working) }
    // Keyed on Unit, so one loop runs for the preview's whole life and is cancelled at a delay
    // when it leaves composition. Each pass copies the newest palette, read through
    // rememberUpdatedState. A burst of drag changes therefore redraws the cluster at most about
    // ten times a second (one per 100 ms step).
    LaunchedEffect(Unit) {
        while (true) {
            shown = wanted.value
            delay(PREVIEW_STEP_MS)
        }
    }
    val dashboard = ui.settings.dashboard
    // The factory builds the view once, and update reruns whenever shown, ui or the dashboard read
    // in it changes. Only this mode's look has its palette swapped for the edited one. onRelease
    // destroys the view when it leaves composition.
    AndroidView(
        factory = { context -> DashboardPreviewView(context, features.dashboardHost, features.dashboardFeed) },
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(PREVIEW_RATIO)
            .clip(CarShapes.chip)
            .border(1.dp, car.border, CarShapes.chip),
        onRelease = { view -> view.destroy() },
        update = { view ->
            view.show(
                mode,
                dashboard.with(mode, dashboard.lookFor(mode).copy(palette = shown)),
                ui.settings.dashboardScales,
            )
        },
    )
}

/** One palette role: its swatch, name and code. */
@Composable
private fun RoleTab(
    label: String,
    colour: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    val type = LocalCarType.current
    // The selected tab gets the container background and a 2 dp bright border; the others a plain
    // surface and a 1 dp border.
    Row(
        modifier
            .height(TAB_HEIGHT)
            .clip(CarShapes.card)
            .background(if (selected) car.primaryContainer else car.surface, CarShapes.card)
            .border(if (selected) 2.dp else 1.dp, if (selected) car.primaryBright else car.border, CarShapes.card)
            .clickable(role = Role.Tab, onClick = onClick)
            .padding(horizontal = Space.gutter),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(TAB_SWATCH)
                .background(swatch(colour), CircleShape)
                .border(1.dp, car.border, CircleShape),
        )
        Column(Modifier.padding(start = Space.gap)) {
            // Only the name is held to one line; the code below may wrap.
            Text(label, color = car.textPrimary, style = type.title, maxLines = 1)
            Text(colour, color = car.textSecondary, style = type.label)
        }
    }
}

/** A titled grid of swatches to pick from. */
@Composable
private fun QuickColours(
    title: String,
    colours: List<String>,
    current: String,
    onPick: (String) -> Unit,
) {
    val car = LocalCarColors.current
    Text(
        title,
        Modifier.padding(bottom = Space.tight),
        color = car.textPrimary,
        style = LocalCarType.current.titleSmall,
    )
    Column(
        Modifier.padding(bottom = Space.gap),
        verticalArrangement = Arrangement.spacedBy(Space.snug),
    ) {
        // Rows of ten: 23 colours become rows of 10, 10 and 3, and an empty list draws no rows.
        for (row in colours.chunked(PRESETS_IN_A_ROW)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Space.snug)) {
                for (colour in row) {
                    // A plain string comparison, so the same colour written another way is not
                    // highlighted.
                    val picked = colour == current
                    Box(
                        Modifier
                            .size(QUICK_SWATCH)
                            .clip(CarShapes.chip)
                            .background(swatch(colour), CarShapes.chip)
                            .border(
                                if (picked) 4.dp else 1.dp,
                                if (picked) car.primaryBright else car.border,
                                CarShapes.chip,
                            )
                            .clickable(role = Role.Button) { onPick(colour) },
                    )
                }
            }
        }
    }
}

/** The colour's swatch beside a field for its hex code, warning while the code is not valid. */
@Composable
private fun HexRow(
    typed: String,
    colour: String,
    onTyped: (String) -> Unit,
) {
    val car = LocalCarColors.current
    Row(
        Modifier.fillMaxWidth().height(HEX_ROOM).padding(top = Space.gap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(TAB_SWATCH)
                .background(swatch(colour), CircleShape)
                .border(1.dp, car.border, CircleShape),
        )
        Spacer(Modifier.width(Space.gap))
        CarTextField(typed, onTyped, "#RRGGBB", Modifier.weight(1f), KeyboardType.Ascii)
    }
    // Checked on the raw text, so the warning stays until the field holds a code normalise
    // accepts.
    if (DashColours.normalise(typed) == null) {
        Text(
            stringResource(R.string.s_dash_colour_code_bad),
            color = car.warning,
            style = LocalCarType.current.label,
        )
    }
}

/** Reports each touch and drag as position, width, height and the handle's edge room. */
private fun Modifier.followFinger(
    report: (Offset, Float, Float, Float) -> Unit,
): Modifier =
    pointerInput(Unit) {
        // Worked out once, because pointerInput(Unit) keeps this block running for the modifier's
        // life. At 2.0 density the room is 40 dp, or 80 px.
        val room = handleRoom()
        awaitEachGesture {
            // The first touch is reported at once, so a tap moves the handle without any drag.
            val down = awaitFirstDown()
            report(down.position, size.width.toFloat(), size.height.toFloat(), room)
            down.consume()
            while (true) {
                val event = awaitPointerEvent()
                // Follows the first still-pressed pointer in the event, and the gesture ends once
                // no pointer is pressed.
                val live = event.changes.firstOrNull { it.pressed } ?: break
                report(live.position, size.width.toFloat(), size.height.toFloat(), room)
                live.consume()
            }
        }
    }

/** Position along one axis as a fraction of the span between the edge rooms, within 0..1. */
private fun along(
    x: Float,
    extent: Float,
    room: Float,
): Float = ((x - room) / (extent - room * 2)).coerceIn(0f, 1f)

/** Saturation across, brightness up. */
@Composable
internal fun SaturationBrightness(
    hsv: Hsv,
    onChange: (Float, Float) -> Unit,
    modifier: Modifier,
) {
    // Mapping goes through along: with width 480 px and room 80 px the usable span is 320 px. x =
    // 240 maps to saturation 0.5, and x = 20 clamps to 0. Y is flipped, so the top gives
    // brightness 1.
    val car = LocalCarColors.current
    // followFinger's block is never restarted, so reading the callback through updated state keeps
    // it calling the newest onChange and its current hsv.
    val report by rememberUpdatedState(onChange)
    Canvas(
        modifier
            .clip(CarShapes.card)
            .border(1.dp, car.border, CarShapes.card)
            .followFinger { p, w, h, r ->
                report(along(p.x, w, r), 1f - along(p.y, h, r))
            },
    ) {
        // Gradients are laid only between the rooms, matching the mapping, so a handle at an edge
        // sits over its exact colour.
        val r = handleRoom()
        // White to full hue across; hsvColour's value defaults to 1, so saturation 0 gives white.
        drawRect(Brush.horizontalGradient(listOf(hsvColour(hsv.hue, 0f), hsvColour(hsv.hue, 1f)), r, size.width - r))
        val dark = hsvColour(hsv.hue, 1f, 0f)
        // Transparent to black downward over the first layer, which darkens it toward the bottom.
        drawRect(Brush.verticalGradient(listOf(dark.copy(alpha = 0f), dark), r, size.height - r))
        // The inverse of along: saturation 0.5 on a 480 px field with 80 px room puts the centre
        // at 320 × 0.5 + 80 = 240 px.
        handle(
            Offset(
                (size.width - 2 * r) * hsv.saturation + r,
                (size.height - 2 * r) * (1f - hsv.brightness) + r,
            ),
            hsvColour(hsv.hue, hsv.saturation, hsv.brightness),
        )
    }
}

/** A vertical ruler of the whole spectrum. */
@Composable
internal fun HueBar(
    hsv: Hsv,
    onHue: (Float) -> Unit,
    modifier: Modifier,
) {
    val car = LocalCarColors.current
    // Held as updated state for the same reason as in the field: the pointer block is never
    // restarted.
    val report by rememberUpdatedState(onHue)
    // Seven stops at 0, 60 … 360 degrees, built once since they never change; hsvColour clamps the
    // last stop to 359.
    val rainbow = remember { (0..HUE_STOPS).map { fraction -> hsvColour(fraction * HUE_MAX / HUE_STOPS, 1f) } }
    // Red at the top, with hue growing downward: along's 0..1 fraction times 360.
    Canvas(
        modifier
            .clip(CarShapes.card)
            .border(1.dp, car.border, CarShapes.card)
            .followFinger { p, _, h, r ->
                report(along(p.y, h, r) * HUE_MAX)
            },
    ) {
        val room = handleRoom()
        drawRect(Brush.verticalGradient(rainbow, room, size.height - room))
        // The handle stays centred across the ruler and shows the full-saturation hue, whatever
        // the field's settings.
        handle(
            Offset(size.width / 2, (size.height - 2 * room) * (hsv.hue / HUE_MAX) + room),
            hsvColour(hsv.hue, 1f),
        )
    }
}

/** The handle: a filled circle in the colour, a black outer ring and a white inner ring. */
private fun DrawScope.handle(
    centre: Offset,
    colour: Color,
) {
    // With a 30 dp radius and a 5 dp ring, strokes sit centred on their circles. The white ring
    // covers 27.5–32.5 dp, and the black ring covers 32.5–37.5 dp. The outer edge thus stays 2.5
    // dp inside the 40 dp edge room.
    val radius = HANDLE.toPx() / 2
    val ring = HANDLE_RING.toPx()
    drawCircle(colour, radius, centre)
    // hsvColour with value 0 gives black; the next call, with value left at 1 and saturation 0,
    // gives white.
    drawCircle(hsvColour(0f, 0f, 0f), radius + ring, centre, style = Stroke(width = ring))
    drawCircle(hsvColour(0f, 0f), radius, centre, style = Stroke(width = ring))
}

/** Room kept at each edge so the handle is never cut off. */
private fun Density.handleRoom(): Float = HANDLE_RING.toPx() * 2 + HANDLE.toPx() / 2

/** An sRGB colour from hue, saturation and value, each clamped to its range. */
private fun hsvColour(
    hue: Float,
    saturation: Float,
    value: Float = 1f,
): Color = Color.hsv(hue.coerceIn(0f, 359f), saturation.coerceIn(0f, 1f), value.coerceIn(0f, 1f))

/** The handle position for a colour code; white when the code cannot be read. */
private fun hsvOf(colour: String): Hsv {
    // A triple of hue, saturation and value from the code, turned into floats for the handles.
    val parts = DashColours.toHsv(colour)
    return if (parts != null) {
        Hsv(parts.first.toFloat(), parts.second.toFloat(), parts.third.toFloat())
    } else {
        // An unreadable code puts the handles at white: no saturation, full value.
        Hsv(0f, 0f, 1f)
    }
}

/**
 * The colour code becomes an ARGB integer, which Color(Int) reads as alpha, red, green and blue.
 */
private fun swatch(colour: String): Color = Color(DashSwatch.argb(colour))
