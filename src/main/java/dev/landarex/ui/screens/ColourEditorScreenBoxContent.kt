/*
 * Lays out the colour editor inside its box constraints: a square saturation-brightness picker
 * beside a fixed-width hue bar. Both controls pass their picks to the same drag update together
 * with the editor's four states. Each pick keeps the components it does not change by reading them
 * from hsvState.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.min

import dev.landarex.core.cluster.DashPalette
import dev.landarex.ui.theme.Space

/** The colour editor: a large saturation-brightness square beside a hue strip. */
@Composable
public fun BoxWithConstraintsScope.ColourEditorBoxContent(
  hsvState: MutableState<Hsv>,
  draftState: MutableState<DashPalette?>,
  roleState: MutableState<PaletteRole>,
  typedState: MutableState<String>,
) {
  // The side is the smaller of the width left over after the hue bar and gap, and the full height;
  // with 300dp left and 250dp of height, the square is 250dp.
  val squareSize = (min(maxWidth - HUE_BAR - Space.section, maxHeight))
  Row(horizontalArrangement = Arrangement.spacedBy(Space.section), verticalAlignment = Alignment.Top)
  {
    // A square pick changes only saturation and brightness, so the current hue is passed through.
    SaturationBrightness(hsvState.value, onPick = { s, b -> drag(hsvState, draftState,
        roleState, typedState, hsvState.value.hue, s, b) }, modifier = (Modifier.size(squareSize)))
    // The bar is as tall as the square, so with top alignment the two controls line up edge to
    // edge.
    HueBar(hsvState.value, onPick = { h -> drag(hsvState, draftState, roleState, typedState,
        h, hsvState.value.saturation, hsvState.value.brightness) }, modifier = (Modifier.width(HUE_BAR)
        .height(squareSize)))
  }
}
