package dev.landarex.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardGeometry
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.ui.DetailScaffold
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.NoteTone
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSlider
import dev.landarex.ui.components.snapTo
import dev.landarex.ui.text.rememberSayer
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * The interactive fitting of ONE dashboard surface. A full-width scaled diagram shows the 1920×720 cluster
 * area and the CARVED window it is fitted into; four sliders adjust that window's size and position and
 * update the diagram live. The fit lives in a LOCAL draft that is streamed as a live preview to the car
 * while the screen is open, and is committed with "Save".
 */
@Composable
fun DashboardFitScreen(features: FeaturesViewModel, navigator: Navigator) {
    val c by features.clusterUi.collectAsStateWithLifecycle()
    // Null means no overlay is on screen; otherwise it names the surface it is on, which the
    // status note compares against this pane's surface.
    val overlayOn by features.dashboardHost.live.collectAsStateWithLifecycle()
    // The bracket this pane governs, captured ONCE so a later main/card toggle can't retarget the fit mid-edit.
    val surface = remember { DashboardSurface.of(c.settings.band) }
    // This is read again on every recomposition, but the draft below is seeded from it only once.
    // A saved fit that changes while the screen is open does not reset the draft.
    val saved = c.settings.dashboardFitFor(surface)
    // The local draft — nothing is persisted until "Save". Clamped defensively in case a stored value sits out
    // of range (the sliders govern all new edits).
    val draft = remember { mutableStateOf(saved.clamped()) }
    // The addressable text renderer — every % below and the FitPreview readout resolve off it.
    val say = rememberSayer()

    // This is the shared percent formatter, used both for the slider readouts and for the size
    // caption beside the diagram.
    fun percent(value: Int): String = say.of(Say.Amount(value.toDouble(), Measure.PERCENT))

    // Stream the live draft to THIS surface whenever it changes; leaving the screen drops the preview.
    LaunchedEffect(draft.value) { features.previewDashboardFit(surface, draft.value) }
    // Keyed on Unit, so this runs its dispose only when the screen leaves composition, not on each
    // draft change. Passing null there clears the preview that the effect above keeps sending.
    DisposableEffect(Unit) { onDispose { features.previewDashboardFit(surface, null) } }

    DetailScaffold(
        stringResource(R.string.s_dash_fit_title),
        navigator,
        subtitle = stringResource(surfaceLabel(surface)),
    ) {
        SectionCard {
            Text(
                stringResource(R.string.s_dash_fit_subtitle) + ". " +
                    stringResource(R.string.s_dash_fit_how),
                color = LocalCarColors.current.textPrimary, style = LocalCarType.current.body,
            )
            // The branch order matters. The Dashboard check wins first, so a surface mismatch or
            // the send button is shown only while the cluster shows the Dashboard.
            when {
                // The overlay only applies while the cluster shows the Dashboard — say so up front.
                c.settings.shows != ClusterShows.DASHBOARD ->
                    SettingNote(stringResource(R.string.s_dash_fit_choose_dashboard), tone = NoteTone.WARNING)
                // On screen for THIS surface — the diagram below is the real fitted pattern.
                overlayOn?.surface == surface ->
                    SettingNote(stringResource(R.string.s_dash_fit_pattern_on), tone = NoteTone.SUCCESS)
                // On, but for a different bracket than the one being fitted.
                overlayOn != null ->
                    SettingNote(stringResource(R.string.s_dash_fit_other_surface), tone = NoteTone.WARNING)
                else -> {
                    SettingNote(stringResource(R.string.s_dash_fit_not_on))
                    // Disabled while the model is busy, so a send cannot be started on top of one
                    // in flight.
                    PrimaryButton(
                        stringResource(R.string.s_dash_fit_send), onClick = features::sendCluster,
                        icon = CarIcons.dashboard, enabled = !c.busy,
                    )
                }
            }
            // The current draft, shown in car pixels; the diagram scales to whatever pane width shows it.
            FitPreview(
                draft.value,
                stringResource(
                    R.string.s_display_preview_size_pair,
                    percent(draft.value.widthPercent),
                    percent(draft.value.heightPercent),
                ),
            )
        }

        SectionCard {
            // Size: 50–100 % of the area.
            FitSlider(CarIcons.windowWidth, R.string.s_cluster_width, draft.value.widthPercent,
                50, 100, ::percent, { draft.value = draft.value.copy(widthPercent = it) })
            FitSlider(CarIcons.windowHeight, R.string.s_cluster_height, draft.value.heightPercent,
                50, 100, ::percent, { draft.value = draft.value.copy(heightPercent = it) })
            // Position: 0–100 % within the area.
            FitSlider(CarIcons.windowAcross, R.string.s_cluster_x, draft.value.xPercent,
                0, 100, ::percent, { draft.value = draft.value.copy(xPercent = it) })
            FitSlider(CarIcons.windowDown, R.string.s_cluster_y, draft.value.yPercent,
                0, 100, ::percent, { draft.value = draft.value.copy(yPercent = it) })

            // Reset restores the default fit; Save commits the draft to the model and returns.
            Row(
                Modifier.fillMaxWidth().padding(top = Space.tight),
                horizontalArrangement = Arrangement.spacedBy(Space.gap, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Reset only replaces the draft and persists nothing until Save. It is disabled
                // when the draft already equals the default, which relies on DashboardFit's value
                // equality.
                GhostButton(stringResource(R.string.s_dash_colours_reset_button),
                    onClick = { draft.value = DashboardFit() },
                    enabled = draft.value != DashboardFit())
                // Save comes before navigating back. Leaving the screen then disposes the preview,
                // so the car falls back to the committed fit rather than an unsaved one.
                PrimaryButton(
                    stringResource(R.string.s_save),
                    onClick = {
                        features.saveDashboardFit(surface, draft.value)
                        navigator.back()
                    },
                    icon = CarIcons.save,
                )
            }
        }
    }
}

/**
 * The fit diagram: a faint rounded tile (the 1920×720 area) with the CARVED window drawn inside it at
 * its [draft] percentages, the content placed into that window, and a TENTHS grid over the content so the
 * fit reads in car pixels. The placement comes from [DashboardGeometry.placement]. The [caption] sits
 * beside the diagram.
 */
@Composable
private fun FitPreview(draft: DashboardFit, caption: String) {
    val c = LocalCarColors.current
    val t = LocalCarType.current
    Row(
        Modifier.fillMaxWidth().padding(top = Space.tight), verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the diagram all the row width the caption leaves over.
        Box(Modifier.weight(1f)) {
            // At the 8:3 aspect ratio, the 480 dp width cap gives a diagram at most 180 dp tall.
            Canvas(
                // Capped in width and shrinking to fit a narrow pane, at the area's aspect ratio.
                Modifier
                    .widthIn(max = PREVIEW_MAX_WIDTH)
                    .fillMaxWidth()
                    .aspectRatio(1920f / 720f),
            ) {
                // Scale factor from car pixels to canvas pixels. On a 960-px-wide canvas, s is
                // 0.5, so the 1920-px area spans the full width.
                val s = size.width / 1920 // px per car-pixel
                val radius = CornerRadius(RADIUS.toPx(), RADIUS.toPx())
                // The 1920×720 display area — a faint tile with a soft border.
                drawRoundRect(c.surfaceHigh, cornerRadius = radius)
                drawRoundRect(c.border, cornerRadius = radius, style = Stroke(1f.dp.toPx()))
                // The placement is computed in car pixels against the full 1920×720 area; every
                // coordinate drawn from it is multiplied by s.
                val p = DashboardGeometry.placement(1920, 720, draft)
                // The carved window — the region the pattern is fitted into.
                drawRect(
                    c.primary.copy(alpha = WINDOW_ALPHA),
                    topLeft = Offset(p.window.left * s, p.window.top * s),
                    size = Size(p.window.width * s, p.window.height * s),
                    style = Stroke(1.5f.dp.toPx()),
                )
                // The content placed into the window.
                val l = (p.left * s).toFloat()
                val tt = (p.top * s).toFloat()
                // The content keeps the area's 1920×720 shape, scaled by p.scale and then by s.
                // With scale 0.8 and s 0.25 that gives 384×144 px.
                val w = (p.scale * 1920 * s).toFloat()
                val h = (p.scale * 720 * s).toFloat()
                drawRect(c.primary.copy(alpha = FILL_ALPHA), topLeft = Offset(l, tt), size = Size(w, h))
                // A faint TENTHS×TENTHS grid across the fitted content.
                for (i in 1 until TENTHS) {
                    // The loop runs i from 1 to 9, so only the interior lines are drawn; the outer
                    // edges come from the content outline drawn last.
                    val fx = l + w * i / TENTHS
                    val fy = tt + h * i / TENTHS
                    drawLine(c.primary.copy(alpha = LINE_ALPHA), Offset(fx, tt), Offset(fx, tt + h), strokeWidth = 1f.dp.toPx())
                    drawLine(c.primary.copy(alpha = LINE_ALPHA), Offset(l, fy), Offset(l + w, fy), strokeWidth = 1f.dp.toPx())
                }
                // The content outline on top.
                drawRect(c.primaryBright, topLeft = Offset(l, tt), size = Size(w, h), style = Stroke(2f.dp.toPx()))
            }
        }
        // The readout beside the diagram.
        Text(
            caption, Modifier.padding(start = Space.gutter),
            color = c.textPrimary, style = t.title,
        )
    }
}

/** One fit axis: a SettingSlider over [min]..[max] whose value snaps to whole steps and stays in range. */
@Composable
private fun FitSlider(
    icon: ImageVector, label: Int, value: Int, min: Int, max: Int,
    readout: (Int) -> String, onChange: (Int) -> Unit,
) {
    val labelText = stringResource(label)
    // The slider reports a raw float, which is snapped to whole steps from min and then clamped,
    // so onChange only ever receives an Int in min..max. The lambda is remembered per min, max and
    // onChange.
    SettingSlider(labelText, value.toFloat(), remember(min, onChange, max) {
        { raw: Float -> onChange(snapTo(raw, min, 1).coerceIn(min, max)) }
    }, readout(value), min.toFloat()..max.toFloat(), icon = icon)
}

/** The fit-preview diagram's maximum width. */
private val PREVIEW_MAX_WIDTH = 480.dp

/** The fit-preview diagram's corner radius. */
private val RADIUS = 10.dp

/** The content fill's quiet alpha — a faint run of the accent, not a wash. */
private const val FILL_ALPHA = 0.16f

/** The carved-window outline's alpha — quieter than the content edge so it doesn't fight the content for focus. */
private const val WINDOW_ALPHA = 0.6f

/** Each fitted-content grid line's alpha. */
private const val LINE_ALPHA = 0.35f

/** The fitted-content grid's subdivisions per axis. */
private const val TENTHS = 10
