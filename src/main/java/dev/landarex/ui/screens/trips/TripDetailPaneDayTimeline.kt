package dev.landarex.ui.screens.trips

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.trips.TripRecord
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/**
 * Visual day timeline — a 0:00→24:00 bar on a millis->fraction mapping. Drives render as
 * primary-tinted segments and stops as muted ones (the shared [isStop] model); the
 * [selected] slice lifts to full opacity with an outline. The legend shows the primary
 * colour for drives and the muted colour for stops.
 */
@Composable
internal fun DayTimeline(colors: CarColors, day: List<TripRecord>, selected: TripRecord, dayStart: Long, type: CarType) {
  Column(Modifier.padding(CARD_INSET), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(stringResource(R.string.s_trips_day_timeline), Modifier.weight(1f), color = colors.textSecondary, style = type.label, maxLines = 2)
      Spacer(Modifier.width(Space.snug))
      LegendDot(colors.primary, stringResource(R.string.s_trips_type_drives))
      Spacer(Modifier.width(Space.gap))
      LegendDot(colors.textMuted, stringResource(R.string.s_trips_type_stops))
    }
    Spacer(Modifier.height(Space.gap))
    Canvas(Modifier.fillMaxWidth().height(TIMELINE_HEIGHT)) {
      val top = TIMELINE_INSET.toPx(); val h = size.height - top * 2; val track = CornerRadius(TIMELINE_RADIUS.toPx())
      drawRoundRect(colors.surfaceHigh, Offset(0f, top), Size(size.width, h), track)
      for (hour in listOf(6, 12, 18)) {
        val x = size.width * hour / 24f
        drawLine(colors.border, Offset(x, top), Offset(x, top + h), strokeWidth = 1.dp.toPx())
      }
      // Sorting on a Boolean puts false first, so the selected trip is drawn last and on top; the
      // others keep their order because the sort is stable.
      day.sortedBy { it.id == selected.id }.forEach { t ->
        val s = ((t.startMillis - dayStart) / 86_400_000f).coerceIn(0f, 1f)
        // A null end falls back to the start, which gives zero width before the minimum width
        // applies.
        val e = ((t.endMillis ?: t.startMillis) - dayStart).let { (it / 86_400_000f).coerceIn(0f, 1f) }
        val sel = t.id == selected.id
        val c = (if (t.isStop) colors.textMuted else colors.primary).copy(alpha = if (sel) 1f else 0.55f)
        val x0 = size.width * s
        // The minimum width keeps zero-length and clamped trips visible.
        val w = ((e - s) * size.width).coerceAtLeast(TIMELINE_MIN.toPx())
        // The selected slice fills the full canvas height; the others stay inside the inset track.
        drawRoundRect(c, Offset(x0, if (sel) 0f else top), Size(w, if (sel) size.height else h),
          CornerRadius(TIMELINE_BAR_RADIUS.toPx()))
        if (sel) drawRoundRect(colors.textPrimary, Offset(x0, 0f), Size(w, size.height),
          CornerRadius(TIMELINE_BAR_RADIUS.toPx()), Stroke(width = 2.dp.toPx()))
      }
    }
    Spacer(Modifier.height(Space.tight))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
      for (hour in listOf(0, 6, 12, 18, 24)) {
        // These labels line up with the 6/12/18 gridlines drawn on the canvas.
        Text(clockText(dayStart + hour * 3_600_000L), color = colors.textSecondary, style = type.caption)
      }
    }
  }
}
