/*
 * Settings-screen UI pieces for the display, widget and voice features. ClusterWindowPreview turns
 * five percentage settings into an animated drawing of a window placed inside a cluster panel,
 * with a grid that shows the zoom. WidgetCard builds a feature card whose description follows the
 * widget's permission and enabled state. It shares one saveable flag between the card body and an
 * app-picker dialog that writes the hidden-app choice back to the view model. The remaining
 * functions map verdict tones to ink colors, and voices, commands, languages and voice states to
 * string resources.
 */
package dev.landarex.ui.screens

import androidx.annotation.StringRes
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.cluster.WheelKeys
import dev.landarex.core.present.FeatureVerdict
import dev.landarex.core.present.VerdictTone
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.components.FeatureCard
import dev.landarex.ui.components.MultiAppPickerDialog
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.text.saidAsSentence
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.voice.ModelState
import dev.landarex.voice.VoiceUiState
import dev.landarex.widget.WidgetUi
import kotlin.math.roundToInt

/**
 * Draws the panel, then the tinted window, the grid, a sample route and finally the window
 * outline, so each later layer paints over the earlier ones. Each percent input is read as a
 * fraction of the panel's inner area, so 100 fills it in size or pins it to the far edge in
 * position.
 */
@Composable
internal fun ClusterWindowPreview(
    widthPercent: Int,
    heightPercent: Int,
    acrossPercent: Int,
    downPercent: Int,
    zoomPercent: Int,
    caption: String,
    modifier: Modifier = Modifier,
) {
    val c = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    // The window and the zoom animate to the bound values; with motion off they snap.
    val spec: FiniteAnimationSpec<Float> =
        if (motion.enabled) motion.standard() else snap()
    // Each percent becomes a 0..1 fraction before animating, so a width of 60 animates toward 0.6.
    val width by animateFloatAsState(widthPercent / 100f, spec, label = "previewWidth")
    val height by animateFloatAsState(heightPercent / 100f, spec, label = "previewHeight")
    val across by animateFloatAsState(acrossPercent / 100f, spec, label = "previewAcross")
    val down by animateFloatAsState(downPercent / 100f, spec, label = "previewDown")
    val zoom by animateFloatAsState(zoomPercent / 100f, spec, label = "previewZoom")
    val road = c.primary

    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Canvas(
            Modifier
                .widthIn(max = PREVIEW_MAX_WIDTH)
                .weight(1f)
                .aspectRatio(2.8f),
        ) {
            val r = PREVIEW_RADIUS.toPx()
            // The cluster panel itself, on the card surface with a border.
            drawRoundRect(c.surfaceHigh, cornerRadius = CornerRadius(r, r))
            drawRoundRect(c.border, cornerRadius = CornerRadius(r, r), style = Stroke(PANEL_STROKE.toPx()))

            // The inset keeps the window clear of the panel border on every side.
            val inset = PREVIEW_INSET.toPx()
            val panelW = size.width - inset * 2
            val panelH = size.height - inset * 2
            val boxW = panelW * width
            val boxH = panelH * height
            // Across and down place the window within the space it leaves free, not within the
            // whole panel. With panelW 300px, width 0.5 and across 0.5, boxW is 150 and boxX is 75
            // plus the inset, which centres it; across 0 puts it against the left inset and across
            // 1 against the right one.
            val boxX = (panelW - boxW) * across + inset
            val boxY = (panelH - boxH) * down + inset
            // With a 12dp panel radius and an 18dp inset the difference is negative, so the
            // window's corners come out at the 2dp minimum.
            val boxR = maxOf(r - inset, MIN_WINDOW_RADIUS.toPx())

            // The window itself, tinted.
            drawRoundRect(
                road.copy(alpha = 0.16f),
                topLeft = Offset(boxX, boxY),
                size = Size(boxW, boxH),
                cornerRadius = CornerRadius(boxR, boxR),
            )

            // Its internal scale: this grid is how zoom becomes visible.
            val step = GRID_STEP.toPx() * zoom
            // The grid spacing grows with zoom, so 200% gives 28dp cells and 50% gives 7dp cells.
            // Lines start one step in from the window's left edge and stop 2px short of its right
            // edge, and each line is kept 3px inside the top and bottom.
            var gx = boxX + step
            while (gx < boxX + boxW - 2f) {
                drawLine(
                    road.copy(alpha = 0.22f),
                    Offset(gx, boxY + 3f),
                    Offset(gx, boxY + boxH - 3f),
                    strokeWidth = GRID_STROKE.toPx(),
                )
                gx += step
            }
            // The horizontal lines follow the same rule along the vertical axis, using the same
            // step.
            var gy = boxY + step
            while (gy < boxY + boxH - 2f) {
                drawLine(
                    road.copy(alpha = 0.22f),
                    Offset(boxX + 3f, gy),
                    Offset(boxX + boxW - 3f, gy),
                    strokeWidth = GRID_STROKE.toPx(),
                )
                gy += step
            }

            // A sample route, illustrative only.
            val x1 = boxX + boxW * 0.18f; val y1 = boxY + boxH * 0.78f
            // The route points are fractions of the window box, so the route moves and scales with
            // the window rather than with the panel.
            val x2 = boxX + boxW * 0.55f; val y2 = boxY + boxH * 0.40f
            val x3 = boxX + boxW * 0.82f; val y3 = boxY + boxH * 0.30f
            drawLine(
                road,
                Offset(x1, y1),
                Offset(x2, y2),
                strokeWidth = ROUTE_STROKE.toPx(),
                pathEffect = PathEffect.cornerPathEffect(4f),
            )
            drawLine(road, Offset(x2, y2), Offset(x3, y3), strokeWidth = ROUTE_STROKE.toPx())

            // Outline last, drawn over the grid.
            drawRoundRect(
                road,
                topLeft = Offset(boxX, boxY),
                size = Size(boxW, boxH),
                cornerRadius = CornerRadius(boxR, boxR),
                style = Stroke(WINDOW_STROKE.toPx()),
            )
        }

        // The caption column sits to the right of the canvas, which takes the remaining row width
        // up to its 380dp cap.
        Spacer(Modifier.width(Space.gutter))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(caption, color = c.textPrimary, style = type.title)
            Text(
                stringResource(R.string.s_display_preview_caption),
                color = c.textSecondary,
                style = type.caption,
            )
        }
    }
}

/**
 * These sizes are in dp and are converted to pixels inside the canvas with toPx, so the drawing
 * scales with screen density.
 */
private val PREVIEW_MAX_WIDTH = 380.dp
private val PREVIEW_RADIUS = 12.dp
private val PREVIEW_INSET = 18.dp
private val PANEL_STROKE = 1.dp
private val MIN_WINDOW_RADIUS = 2.dp
private val GRID_STEP = 14.dp
private val GRID_STROKE = 1.dp
private val ROUTE_STROKE = 2.dp
private val WINDOW_STROKE = 1.5.dp

/**
 * The description has three cases, checked in order: a missing overlay permission while enabled
 * shows a warning, enabled shows a status line, and disabled shows the plain description. The
 * expanded state is owned by the caller and reported back through onExpand.
 */
@Composable
internal fun WidgetCard(ui: WidgetUi, list: List<LaunchableApp>?, model: FeaturesViewModel, expanded: Boolean, onExpand: (Boolean) -> Unit) {
    val colors = LocalCarColors.current
    val sayer = rememberSayer()
    // This flag decides whether the app picker is shown. It is handed to WidgetCardContent and
    // cleared by both dismiss and confirm. rememberSaveable keeps it across configuration changes,
    // so an open picker stays open.
    val confirmWarned = rememberSaveable { mutableStateOf(false) }
    // The card needs the permission only while the widget is switched on; a disabled widget
    // without the overlay grant shows the plain description.
    val needsPermission = ui.enabled && !ui.overlayGranted

    // Opacity is a fraction turned into a percent amount, so 0.75 is spoken as 75 percent.
    val opacityPart = stringResource(R.string.s_widget_status_opacity, sayer.of(Say.Amount((ui.opacity * 100).toDouble(), Measure.PERCENT)))
    val hiddenCount = ui.hiddenApps.size
    // The hidden-apps part is left out when no apps are hidden, which leaves the opacity part on
    // its own.
    val hiddenPart = if (hiddenCount > 0) stringResource(R.string.s_widget_status_hidden, hiddenCount) else null
    val parts: List<String> = listOfNotNull(opacityPart, hiddenPart)
    // The join pattern is used as a format string with two arguments, the text joined so far and
    // the next part.
    val joinWord = stringResource(R.string.s_charging_join)

    FeatureCard(
        title = stringResource(R.string.s_display_widget_title),
        description = when {
            needsPermission -> stringResource(R.string.s_widget_permission_missing)
            // Never reduces an empty list because the opacity part is always present; with hidden
            // apps the join pattern folds both parts into one line, in the sayer's locale.
            ui.enabled -> parts.reduce { acc, part -> joinWord.format(sayer.locale, acc, part) }
            else -> stringResource(R.string.s_display_widget_desc)
        },
        icon = CarIcons.widget,
        expanded = expanded, onExpandedChange = onExpand,
        // The toggle lights only when the overlay is actually live.
        live = ui.enabled && ui.overlayGranted,
        descriptionColor = if (!needsPermission) null else colors.warning,
        enabled = ui.enabled, onEnabledChange = model::setWidgetEnabled,
        details = {
            // How much to fade the widget, and which apps it leaves out: the card's body
            // (WidgetCardContent) holds the opacity slider and the hide-in-apps row.
            WidgetCardContent(ui, model, confirmWarned)
        },
    )
    // The dialog starts from the currently hidden packages. Only confirm writes the new selection
    // to the model; dismiss just closes the dialog.
    if (confirmWarned.value) MultiAppPickerDialog(
        apps = list, title = stringResource(R.string.s_widget_hide_apps_title),
        selectedPackages = ui.hiddenApps,
        onDismiss = {
            confirmWarned.value = false
        },
        onConfirm = { value ->
            model.setWidgetHiddenApps(value)
            confirmWarned.value = false

        },

        )
}

/**
 * A fixed display name is used when one exists for the index; otherwise the text falls back to the
 * generic description that WheelKeys builds for that index. Either way the result is rendered as a
 * sentence.
 */
@Composable
internal fun buttonName(index: Int): String =
    WheelKeys.INSTANCE.getDISPLAY_NAMES()[index]?.let { saidAsSentence(say(it)) } ?: saidAsSentence(WheelKeys.INSTANCE.describe(index))

/**
 * A null result means the caller keeps its default text color. Only failure and unavailability get
 * colored ink.
 */
@Composable
internal fun verdictInk(verdict: FeatureVerdict): Color? {
    val colors = LocalCarColors.current
    return when (verdict.tone) {
        VerdictTone.ACTIVE, VerdictTone.WORKING, VerdictTone.IDLE -> null // neutral text
        VerdictTone.FAILED -> colors.danger
        VerdictTone.UNAVAILABLE -> colors.warning
    }
}

/** Label resource for a [RussianVoice]. */
internal fun voiceChoiceLabel(voice: RussianVoice): Int = when (voice) {
    // The when has no else branch, so adding a voice to RussianVoice will not compile until it is
    // given a label here.
    RussianVoice.KALINICHENKO_ELENA -> R.string.s_voice_voice_elena
    RussianVoice.BABENKO_ALENA -> R.string.s_voice_voice_alena
    RussianVoice.KORNEVA_NATALIA -> R.string.s_voice_voice_natalia
}

/** Label resource for a voice command. */
internal fun voiceCommandLabel(command: VoiceCommand): Int = when (command) {
    // This mapping is exhaustive like the voice labels, so every VoiceCommand must be given its
    // own string resource.
    VoiceCommand.CLIMATE -> R.string.s_voice_cmd_climate
    VoiceCommand.WINDOWS -> R.string.s_voice_cmd_windows
    VoiceCommand.SUNROOF -> R.string.s_voice_cmd_sunroof
    VoiceCommand.SUNSHADE -> R.string.s_voice_cmd_sunshade
    VoiceCommand.SEAT_HEAT -> R.string.s_voice_cmd_seat_heat
    VoiceCommand.LOCK -> R.string.s_voice_cmd_lock
    VoiceCommand.TRUNK -> R.string.s_voice_cmd_trunk
    VoiceCommand.MIRRORS -> R.string.s_voice_cmd_mirrors
    VoiceCommand.SEAT_VENT -> R.string.s_voice_cmd_seat_vent
    VoiceCommand.COMPRESSOR -> R.string.s_voice_cmd_compressor
    VoiceCommand.VENTILATION -> R.string.s_voice_cmd_ventilation
    VoiceCommand.DUO -> R.string.s_voice_cmd_duo
}

/** Label resource for a recognition [SpeechLanguage]. */
internal fun voiceLanguageLabel(language: SpeechLanguage): Int = when (language) {
    // Like the other label mappings, each recognition language has to be given a string resource
    // here or this when will not compile.
    SpeechLanguage.RUSSIAN -> R.string.s_language_russian
    SpeechLanguage.ARMENIAN -> R.string.s_language_armenian
    SpeechLanguage.ENGLISH -> R.string.s_language_english
}

/**
 * The checks run in order, so a disabled voice feature shows the off subtitle whatever its model
 * state. Any model state not matched here falls through to the downloading subtitle.
 */
@StringRes
internal fun voiceStatus(state: VoiceUiState): Int = when {
    !state.enabled -> R.string.s_voice_setting_subtitle_off
    state.model is ModelState.Downloading -> R.string.s_voice_setting_subtitle_downloading
    state.model is ModelState.Ready -> R.string.s_voice_setting_subtitle_ready
    state.model is ModelState.Failed -> R.string.s_voice_setting_subtitle_failed
    else -> R.string.s_voice_setting_subtitle_downloading
}
