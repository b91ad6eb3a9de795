/*
 * Wraps caller-supplied column content for an animated visibility region as a full-width, top- and
 * start-aligned column. Because invoke extends AnimatedVisibilityScope, it can only be called
 * inside such a scope.
 */
package dev.landarex.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.Space

internal class AnimatedFeatureCardContent(
  private val colors: CarColors,
  private val content: @Composable ColumnScope.() -> Unit,
) {
  @Composable
  operator fun AnimatedVisibilityScope.invoke() {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The divider is drawn before the content, so it separates the content from whatever sits
      // above the column.
      HorizontalDivider(thickness = 1.dp, color = colors.divider)
      content()
      // Leaves a gap of Space.tight below the content.
      Spacer(Modifier.height(Space.tight))
    }
  }
}
