/*
 * Shows a status summary string inside animated content, picking its style and colour from the
 * quiet flag and the text length.
 */
package dev.landarex.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarType

internal class VehicleHeroStatusSummary3(
  val `$quiet`: Boolean,
  val `$type`: CarType,
  val `$colors`: CarColors
) {
  @Composable
  fun AnimatedContentScope.invoke(text: String): Unit {
    // Quiet text gets the title style and secondary colour. Otherwise, text of 24 characters or
    // fewer gets the headline style, and longer text (say 30 characters) gets the headline shrunk
    // to 26 sp with 32 sp line height. All text is capped at three lines with an ellipsis.
    Text(text = text, style =
        if(`$quiet`) `$type`.title else if(text.length <= 24) `$type`.headline else
            `$type`.headline.copy(fontSize = 26.sp, lineHeight = 32.sp), color =
        if(`$quiet`) `$colors`.textSecondary else `$colors`.textPrimary, maxLines = 3,
        overflow = TextOverflow.Ellipsis)
  }
}
