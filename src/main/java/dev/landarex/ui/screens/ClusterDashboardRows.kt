/*
 * Builds the cluster-dashboard part of a settings screen from a ClusterUi snapshot and a
 * FeaturesViewModel. The drive mode picked in the editor, which starts from the live mode, chooses
 * which look the preview, template row, colour rows and map-size note show. Every edit goes back
 * through a model call such as updateSettings, setModeLook, setDashboardScales or
 * setDashboardMapScale, and the new settings come back as the next ClusterUi. Dialogs open from
 * rememberSaveable flags, and each clears its flag before storing the pick. The helpers at the end
 * map enums to string resources.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import dev.landarex.R
import dev.landarex.cluster.DashSwatch
import dev.landarex.cluster.DashboardPreviewView
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.cluster.DashboardGeometry
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.HighestSeen
import dev.landarex.core.cluster.LookSelection
import dev.landarex.core.cluster.MapDisplaySpec
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.core.cluster.PanelBand
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.ClusterUi
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingChoice
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingRow
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.SettingSubhead
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.components.ValueRow
import dev.landarex.ui.components.overhangTapMargins
import dev.landarex.ui.components.snapTo
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.components.ButtonSize

private const val MAX_DIGITS = 4

/**
 * Width-to-height ratio for the preview box: 320 / 120 ≈ 2.67, so a preview 640 dp wide is drawn
 * 240 dp tall.
 */
private const val PREVIEW_RATIO = 320f / 120f

/**
 * The order of this list is the order the two options appear in the "shows" choice.
 */
private val SHOWS = listOf(ClusterShows.APP, ClusterShows.DASHBOARD)

/**
 * Diameter of the round colour sample drawn at the end of each colour row.
 */
private val SWATCH_IN_ROW = 28.dp

/**
 * Height cap for picker dialog bodies. The readout picker scrolls once its rows exceed this
 * height.
 */
internal val PICKER_MAX_HEIGHT = 520.dp

/**
 * Settings rows for the user's own cluster dashboard: what the cluster shows,
 * the drive mode being edited, a live preview, the template, the palette,
 * the scales and the placement on the panel.
 */
@Composable
fun ClusterDashboardRows(
  ui: ClusterUi,
  model: FeaturesViewModel,
  onOpenFit: () -> Unit,
  onOpenColours: (DriveLook, PaletteRole) -> Unit,
) {
  // These settings come from the ClusterUi passed in. The rows below reflect changes only after
  // the model publishes a new ClusterUi.
  val settings = ui.settings
  val features = LocalFeatures.current
  // Without this feature, the choice row is never drawn and settings.shows is not consulted below.
  if (features.clusterAppChoice) {
    SettingChoice(
      title = stringResource(R.string.s_dash_shows_title),
      options = SHOWS,
      selected = settings.shows,
      label = {
        when (it) {
          ClusterShows.APP -> stringResource(R.string.s_dash_shows_app)
          ClusterShows.DASHBOARD -> stringResource(R.string.s_dash_shows_dashboard)
        }
      },
      onSelect = { value -> model.updateSettings { it.copy(shows = value) } },
      description = stringResource(R.string.s_dash_shows_note),
      icon = CarIcons.dashboard,
    )
  }

  // Stops here only when the choice is offered and something other than DASHBOARD is picked. With
  // the feature off, the dashboard rows always show, whatever settings.shows holds.
  if (settings.shows != ClusterShows.DASHBOARD && features.clusterAppChoice) return

  // The host may publish null, so liveMode is null when no drive mode is known.
  val liveModes by model.dashboardHost.live.collectAsStateWithLifecycle()
  val liveMode = liveModes?.liveMode
  // Saved without keys, so it takes the live mode only on first composition. Later changes of the
  // car's mode do not move the editor, and the pick survives configuration changes.
  var previewMode by rememberEditedMode(liveMode)
  var templatePickerOpen by rememberSaveable { mutableStateOf(false) }

  val lang = model.dashboardHost.lang()
  val catalogue = ui.catalogue
  // Each drive mode has its own look, so the template, the palette override and the reset row all
  // follow previewMode, not the live mode.
  val look = settings.dashboard.lookFor(previewMode)
  // While the catalogue is still loading, the EMPTY catalogue stands in, so the colour rows can
  // render before it arrives.
  val palette = (catalogue ?: ThemeCatalogue.Companion.EMPTY)
    .paletteFor(settings.dashboard, previewMode)

  SettingDivider()

  DriveModeChoice(
    selected = previewMode,
    live = liveMode,
    onSelect = { previewMode = it },
  )

  // The preview shows previewMode, so the user sees the mode being edited, which need not be the
  // one the car is in.
  DashboardPreview(
    model = model,
    look = previewMode,
    settings = settings.dashboard,
    scales = settings.dashboardScales,
  )

  // Each drive mode keeps its own template.
  ValueRow(
    title = stringResource(R.string.s_dash_template),
    value = catalogue?.resolve(look.themeId)?.nameIn(lang)
      ?: stringResource(R.string.s_dash_template_loading),
    icon = CarIcons.dashboard,
    enabled = catalogue != null,
    onClick = { templatePickerOpen = true },
  )

  // Every role of the palette, with the colour the dashboard will paint.
  PaletteRole.entries.forEach { role ->
    SettingDivider()
    ColourRow(
      label = roleLabel(role),
      hex = palette.get(role),
      onClick = { if (catalogue != null) onOpenColours(previewMode, role) },
    )
  }

  // Offered only when this mode overrides the template palette. Setting palette to null drops the
  // override and falls back to the template's colours.
  if (look.palette != null) {
    SettingDivider()
    SettingActionRow(
      title = stringResource(R.string.s_dash_colours_reset),
      buttonText = stringResource(R.string.s_dash_colours_reset_button),
      icon = CarIcons.colours,
      onClick = { model.setModeLook(previewMode, look.copy(palette = null)) },
      style = ActionStyle.GHOST,
    )
  }

  DashboardScaleRows(scales = settings.dashboardScales, model = model)

  DashboardPlacementRows(
    settings = settings,
    catalogue = catalogue,
    look = previewMode,
    model = model,
    onFit = onOpenFit,
    showMapScale = features.dashboardMap,
  )

  // The safety note has a separate wording when the dashboard takes the whole band.
  SettingNote(
    text = stringResource(
      if (settings.band == PanelBand.WHOLE_BAND) R.string.s_dash_safety_note_full
      else R.string.s_dash_safety_note,
    )
  )

  SettingDivider()

  // Both conditions are needed. If the flag is set but the catalogue is gone, nothing shows, and
  // the saved flag reopens the picker once the catalogue returns.
  if (templatePickerOpen && catalogue != null) {
    // Stills are only requested while the picker is open.
    val stills = rememberTemplateStills()
    TemplatePicker(
      themes = catalogue.themes,
      current = catalogue.resolve(look.themeId)?.id,
      lang = lang,
      mode = previewMode,
      stills = stills,
      onDismiss = { templatePickerOpen = false },
      onPick = { theme ->
        templatePickerOpen = false
        model.setModeLook(previewMode, look.copy(themeId = theme.id))
      },
    )
  }
}

/** The drive mode being edited, starting from the one the car is in. */
@Composable
fun rememberEditedMode(live: DriveLook?): MutableState<DriveLook> =
  rememberSaveable { mutableStateOf(LookSelection.editorStart(live)) }

/**
 * Lists every DriveLook in declaration order. The live mode gets the "live" label wrapped around
 * its name, and when live is null no option gets it.
 */
@Composable
fun DriveModeChoice(
  selected: DriveLook,
  live: DriveLook?,
  onSelect: (DriveLook) -> Unit,
) {
  SettingChoice(
    title = stringResource(R.string.s_dash_mode_title),
    options = DriveLook.entries,
    selected = selected,
    label = { mode ->
      if (mode == live) stringResource(R.string.s_dash_mode_live, modeLabel(mode))
      else modeLabel(mode)
    },
    onSelect = onSelect,
    icon = CarIcons.driveMode,
    description = stringResource(R.string.s_dash_mode_note),
  )
}

@Composable
private fun DashboardPreview(
  model: FeaturesViewModel,
  look: DriveLook,
  settings: DashboardSettings,
  scales: DashboardScales,
) {
  val colors = LocalCarColors.current
  // The factory builds the view once for this slot. update pushes the current look, settings and
  // scales on recomposition, and onRelease destroys the view when it leaves composition.
  AndroidView(
    factory = { context -> DashboardPreviewView(context, model.dashboardHost, model.dashboardFeed) },
    modifier = Modifier
      .padding(start = Space.gutter, top = Space.tight, end = Space.gutter)
      .fillMaxWidth()
      .aspectRatio(PREVIEW_RATIO)
      .clip(CarShapes.chip)
      .border(1.dp, colors.border, CarShapes.chip),
    onRelease = { view -> view.destroy() },
    update = { view -> view.show(look, settings, scales) },
  )
  // Caption under the preview, in secondary colour, with bottom padding that separates it from the
  // template row.
  Text(
    stringResource(R.string.s_dash_preview_caption),
    modifier = Modifier.padding(
      start = Space.gutter,
      top = Space.hair,
      end = Space.gutter,
      bottom = Space.tight,
    ),
    color = colors.textSecondary,
    style = LocalCarType.current.caption,
  )
}

@Composable
private fun ColourRow(
  label: String,
  hex: String,
  onClick: () -> Unit,
) {
  val colors = LocalCarColors.current
  // Shows the role name on the left, with the hex text and a round sample of the same colour on
  // the right.
  SettingRow(
    title = label,
    modifier = Modifier.overhangTapMargins(),
    icon = CarIcons.colours,
    onClick = onClick,
    role = Role.Button,
    contentPadding = PaddingValues(horizontal = Space.gutter, vertical = Space.snug),
  ) {
    Text(hex, color = colors.textSecondary, style = LocalCarType.current.label)
    // The ring uses the theme border colour, so the sample stays visible even when its colour
    // matches the row background.
    Box(
      Modifier
        .padding(start = Space.tight)
        .size(SWATCH_IN_ROW)
        .background(swatch(hex), CircleShape)
        .border(1.dp, colors.border, CircleShape)
    )
  }
}

@Composable
private fun DashboardScaleRows(
  scales: DashboardScales,
  model: FeaturesViewModel,
) {
  // Both flows come from the dashboard feed. highestSeen feeds the per-scale suggestions, and
  // packKwh decides which readouts are usable.
  val highestSeen by model.dashboardFeed.highestSeen.collectAsStateWithLifecycle()
  val packKwh by model.dashboardFeed.packKwh.collectAsStateWithLifecycle()
  // The ScaleKind whose edit dialog is open, or null when none is. Only one scale dialog can be
  // open at a time.
  var editing by rememberSaveable { mutableStateOf<ScaleKind?>(null) }
  var readoutPickerOpen by rememberSaveable { mutableStateOf(false) }

  SettingDivider()
  SettingSubhead(stringResource(R.string.s_dash_scales_head))
  SettingNote(text = stringResource(R.string.s_dash_scales_note))

  // One value row per ScaleKind, each possibly followed by its "use highest seen" action row.
  ScaleKind.entries.forEach { kind ->
    SettingDivider()
    // onUse stores the suggestion directly, without opening the dialog.
    ScaleRow(
      kind = kind,
      scales = scales,
      seen = highestSeen,
      onClick = { editing = kind },
      onUse = { value -> model.setDashboardScales(scales.with(kind, value)) },
    )
  }

  SettingDivider()
  // Computed from the stored scales and the current pack reading. The same value is passed to the
  // picker as the selected readout.
  val readout = scales.readoutFor(packKwh)
  ValueRow(
    title = stringResource(R.string.s_dash_readout_title),
    value = readoutLabel(readout),
    description = stringResource(R.string.s_dash_readout_note),
    icon = CarIcons.dashboard,
    onClick = { readoutPickerOpen = true },
  )

  SettingDivider()
  ToggleRow(
    title = stringResource(R.string.s_dash_car_row_items_title),
    checked = scales.showCarRowItems,
    onCheckedChange = { model.setDashboardScales(scales.copy(showCarRowItems = it)) },
    description = stringResource(R.string.s_dash_car_row_items_note),
    icon = CarIcons.dashboard,
  )

  // Copied to a local val because a delegated var cannot be smart-cast to non-null.
  val editedKind = editing
  if (editedKind != null) {
    // The dialog starts from the stored value for this kind. Save writes it back through with(),
    // leaving the other kinds unchanged.
    ScaleDialog(
      kind = editedKind,
      value = scales.get(editedKind),
      onDismiss = { editing = null },
      onSave = { value ->
        editing = null
        model.setDashboardScales(scales.with(editedKind, value))
      },
    )
  }

  if (readoutPickerOpen) {
    // hasPack is true only when usableCapacity returns a capacity for the current pack reading.
    ReadoutPicker(
      selected = readout,
      hasPack = DashboardScales.usableCapacity(packKwh) != null,
      onDismiss = { readoutPickerOpen = false },
      onPick = { picked ->
        readoutPickerOpen = false
        model.setDashboardScales(scales.copy(readout = picked))
      },
    )
  }
}

@Composable
private fun ScaleRow(
  kind: ScaleKind,
  scales: DashboardScales,
  seen: HighestSeen,
  onClick: () -> Unit,
  onUse: (Int) -> Unit,
) {
  // A null here means nothing has been seen for this kind yet, and the row then shows the "none
  // seen" description.
  val shown = seen.shown(kind)
  ValueRow(
    title = scaleTitle(kind),
    value = scaleValue(kind, scales.get(kind)),
    description = if (shown == null) stringResource(R.string.s_dash_seen_none) else null,
    icon = CarIcons.dashboard,
    onClick = onClick,
  )
  // Offer the highest value seen so far as the scale, when there is one.
  val suggestion = seen.suggestion(kind) ?: return
  // The label prefers the shown value and falls back to the suggestion. The button is disabled
  // when the suggestion already equals the stored scale, so it never writes the same value again.
  SettingActionRow(
    title = stringResource(R.string.s_dash_seen, scaleValue(kind, shown ?: suggestion)),
    buttonText = stringResource(R.string.s_dash_use, suggestion),
    onClick = { onUse(suggestion) },
    enabled = suggestion != scales.get(kind),
    style = ActionStyle.SECONDARY,
  )
}

@Composable
private fun ScaleDialog(
  kind: ScaleKind,
  value: Int,
  onDismiss: () -> Unit,
  onSave: (Int) -> Unit,
) {
  // Kept as text so partial or invalid input survives while typing. Keyed on kind, so a dialog for
  // a different kind starts from its own value.
  val typed = rememberSaveable(kind) { mutableStateOf(value.toString()) }
  // Trimmed before parsing: " 240 " gives 240, while "", "24a" or a number beyond Int range gives
  // null, which disables Save.
  val parsed = typed.value.trim().toIntOrNull()
  CarDialog(
    title = scaleTitle(kind),
    onDismissRequest = onDismiss,
    icon = CarIcons.dashboard,
    // Cancel/Save buttons of the scale dialog; Save is enabled only once a value is entered.
    actions = {
      GhostButton(stringResource(R.string.s_cancel), onDismiss)
      PrimaryButton(
        stringResource(R.string.s_save),
        {
          // The button is also disabled for null, so a click with no value never calls onSave.
          if (parsed != null) {
            // onSave receives the result of kind.clamp, not the raw value that was typed.
            onSave(kind.clamp(parsed))
          }
        },
        enabled = parsed != null,
        size = ButtonSize.Regular,
      )
    },
    content = { ScaleDialogContent(kind, typed) },
  )
}

/**
 * Body of the readout picker dialog: one selectable row per readout. Readouts that
 * need the pack capacity are shown greyed out with an explanation while it is unknown.
 */
@Composable
private fun ReadoutPicker(
  selected: PowerReadout,
  hasPack: Boolean,
  onDismiss: () -> Unit,
  onPick: (PowerReadout) -> Unit,
) {
  val colors = LocalCarColors.current
  CarDialog(
    title = stringResource(R.string.s_dash_readout_pick),
    onDismissRequest = onDismiss,
    icon = CarIcons.dashboard,
    actions = {
      GhostButton(stringResource(R.string.s_cancel), onDismiss)
    },
    content = {
      Column(Modifier.heightIn(max = PICKER_MAX_HEIGHT).verticalScroll(rememberScrollState())) {
        // Rows follow the declaration order of the entries. The column is capped at
        // PICKER_MAX_HEIGHT and scrolls past that height.
        for (readout in PowerReadout.entries) {
          // When hasPack is true this test always fails, so every readout becomes selectable.
          if (readout.needsPackCapacity && !hasPack) {
            // The label takes the top padding and the caption below takes the bottom padding, so
            // the two texts read as one item.
            Text(
              readoutLabel(readout),
              modifier = Modifier.padding(start = Space.gap, top = Space.tight, end = Space.gap),
              color = colors.textMuted,
              style = LocalCarType.current.bodyStrong,
            )
            // Caption explaining why the readout above is unavailable. It is drawn only when the
            // pack capacity is unknown.
            Text(
              stringResource(R.string.s_dash_readout_socph_off),
              modifier = Modifier.padding(start = Space.gap, end = Space.gap, bottom = Space.tight),
              color = colors.textSecondary,
              style = LocalCarType.current.caption,
            )
          } else {
            // The row is marked selected when the readout equals selected. A tap passes that
            // readout to onPick.
            SelectableRow(readoutLabel(readout), null, readout == selected, { onPick(readout) })
          }
        }
      }
    },
  )
}

@Composable
private fun DashboardPlacementRows(
  settings: ClusterSettings,
  catalogue: ThemeCatalogue?,
  look: DriveLook,
  model: FeaturesViewModel,
  onFit: () -> Unit,
  showMapScale: Boolean,
) {
  // percent formats an integer as a percent amount through the sayer, so the number follows the
  // sayer's formatting.
  val sayer = rememberSayer()
  fun percent(value: Int): String = sayer.of(Say.Amount(value.toDouble(), Measure.PERCENT))

  // The surface depends on the panel band, and each surface keeps its own fit, so changing band
  // can show a different size here.
  val surface = DashboardSurface.of(settings.band)
  val fit = settings.dashboardFitFor(surface)

  SettingDivider()
  SettingSubhead(stringResource(R.string.s_dash_place_head))
  ValueRow(
    title = stringResource(R.string.s_dash_fit_title),
    value = if (fit.isDefault()) {
      stringResource(R.string.s_dash_fit_whole)
    } else {
      stringResource(
        R.string.s_display_preview_size_pair,
        percent(fit.widthPercent),
        percent(fit.heightPercent),
      )
    },
    description = "${stringResource(surfaceLabel(surface))}. ${stringResource(R.string.s_dash_fit_row_note)}",
    icon = CarIcons.windowWidth,
    onClick = onFit,
  )

  // Without the map feature, both the map-scale slider and the map-size note are left out.
  if (!showMapScale) return

  SettingDivider()
  // Keyed on the stored percent, so the local slider value resets whenever the stored value
  // changes, such as after a save or an outside update.
  var mapScale by remember(settings.dashboardMapScalePercent) {
    mutableIntStateOf(settings.dashboardMapScalePercent)
  }
  // The snapped value is clamped into 50..150, matching valueRange, so the stored percent never
  // leaves that range.
  SettingSlider(
    title = stringResource(R.string.s_dash_map_scale),
    value = mapScale.toFloat(),
    onValueChange = { mapScale = snapTo(it, 50, 5).coerceIn(50, 150) },
    valueLabel = percent(mapScale),
    valueRange = 50f..150f,
    description = stringResource(R.string.s_dash_map_scale_note),
    icon = CarIcons.contentSize,
    onValueChangeFinished = {
      // Only store the scale once the slider is released, and only if it moved.
      if (mapScale != settings.dashboardMapScalePercent) model.setDashboardMapScale(mapScale)
    },
  )

  // Read once while this composable stays in composition, so a later change in panel size is not
  // picked up here.
  val panel = remember { model.dashboardPanel() }
  val rect = catalogue?.mapRectFor(settings.dashboard, look)
  // Null while the catalogue is loading, which means no note at all. A template without a map rect
  // gets the "no map" text instead of sizes.
  val result = when {
    catalogue == null -> null
    rect == null -> stringResource(R.string.s_dash_map_scale_no_map)
    else -> {
      // The fit is placed on the panel's pixel size, the template's map rect is moved onto that
      // placement, and the result is scaled by the live slider value. So the note changes while
      // dragging, before anything is stored.
      val placement = DashboardGeometry.placement(panel.widthPx, panel.heightPx, fit)
      val spec = MapDisplaySpec.of(DashboardGeometry.onPanel(rect, placement), mapScale)
      stringResource(
        R.string.s_dash_map_scale_result,
        spec.widthPx,
        spec.heightPx,
        spec.widthDp,
        spec.heightDp,
      )
    }
  }
  if (result != null) {
    SettingNote(text = result)
  }
}

/**
 * The when is exhaustive, so adding a DriveLook entry fails to compile until it gets a label here.
 * The same holds for the other label helpers below.
 */
@Composable
fun modeLabel(mode: DriveLook): String = stringResource(
  when (mode) {
    DriveLook.ECO -> R.string.s_dash_mode_eco
    DriveLook.NORMAL -> R.string.s_dash_mode_normal
    DriveLook.SPORT -> R.string.s_dash_mode_sport
    DriveLook.OFFROAD -> R.string.s_dash_mode_offroad
  }
)

/**
 * Also used by the readout row and the picker in this file, and internal so other screens in the
 * module can reuse it.
 */
@Composable
internal fun readoutLabel(readout: PowerReadout): String = stringResource(
  when (readout) {
    PowerReadout.KW -> R.string.s_dash_readout_kw
    PowerReadout.PERCENT -> R.string.s_dash_readout_pct
    PowerReadout.KWH_PER_100_KM -> R.string.s_dash_readout_kwh100
    PowerReadout.WH_PER_KM -> R.string.s_dash_readout_whkm
    PowerReadout.BATTERY_PERCENT_PER_HOUR -> R.string.s_dash_readout_socph
  }
)

/**
 * Gives the title of each colour row, in the order of PaletteRole.entries.
 */
@Composable
fun roleLabel(role: PaletteRole): String = stringResource(
  when (role) {
    PaletteRole.ACCENT -> R.string.s_dash_colour_accent
    PaletteRole.SECONDARY -> R.string.s_dash_colour_secondary
    PaletteRole.BACKGROUND -> R.string.s_dash_colour_background
    PaletteRole.TEXT -> R.string.s_dash_colour_text
  }
)

/**
 * The same title is used for a scale's row and for its edit dialog.
 */
@Composable
private fun scaleTitle(kind: ScaleKind): String = stringResource(
  when (kind) {
    ScaleKind.SPEED -> R.string.s_dash_scale_speed
    ScaleKind.DRIVE -> R.string.s_dash_scale_drive
    ScaleKind.REGEN -> R.string.s_dash_scale_regen
  }
)

/**
 * SPEED gets the km/h unit. Every other kind, here DRIVE and REGEN, gets kW.
 */
@Composable
internal fun scaleUnit(kind: ScaleKind): String = stringResource(
  if (kind == ScaleKind.SPEED) R.string.s_dash_unit_kmh else R.string.s_dash_unit_kw
)

/**
 * Formats the number into a unit-bearing string. Scale rows and the "highest seen" label both show
 * values through it.
 */
@Composable
internal fun scaleValue(kind: ScaleKind, value: Int): String = stringResource(
  if (kind == ScaleKind.SPEED) R.string.s_dash_value_kmh else R.string.s_dash_value_kw,
  value,
)

/**
 * Returns a resource id rather than a string, so it needs no composition. The caller resolves it
 * with stringResource.
 */
fun surfaceLabel(surface: DashboardSurface): Int = when (surface) {
  DashboardSurface.WITH_CAR_ROWS -> R.string.s_dash_fit_surface_rows
  DashboardSurface.FULL_CLUSTER -> R.string.s_dash_fit_surface_full
}

/**
 * DashSwatch.argb turns the hex text into an int, which Color(Int) reads as ARGB.
 */
private fun swatch(hex: String): Color = Color(DashSwatch.argb(hex))
