/*
 * Renders the onboarding panel for the background-work step: a title, a numbered step whose button
 * tries to open the settings page, a second numbered step, and a warning callout. The button
 * reports what the open attempt returned through onOpenedChange, and the caller passes that result
 * back as opened, which decides whether a note appears under the button.
 */
package dev.landarex.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import dev.landarex.R
import dev.landarex.core.setup.BackgroundWork.Opened
import dev.landarex.platform.BackgroundWorkPage
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

// Panel content of the onboarding step that opens the background-work settings page.
@Composable
internal fun ColumnScope.BackgroundPanelContent(
  opened: Opened?,
  context: Context,
  onOpenedChange: (Opened?) -> Unit,
) {
  PanelTitle(stringResource(R.string.s_onboard_background_card_title))
  Spacer(Modifier.height(Space.gap))

  NumberedStep(
    1,
    stringResource(R.string.s_onboard_background_step_open),
  ) {
    // The click lambda is remembered against onOpenedChange and context, so a new one is built
    // only when either changes; its result, possibly null, goes straight to the caller.
    SecondaryButton(
      text = stringResource(R.string.s_onboard_background_open),
      onClick = remember(onOpenedChange, context) { { onOpenedChange(BackgroundWorkPage.open(context)) } },
      icon = CarIcons.openInNew,
    )
    // Explains why the settings page did not open as expected.
    opened?.takeIf { it.saysBydScreenMissing }?.let { attempt ->
      Text(
        text = stringResource(
          if (attempt == Opened.APP_DETAILS_INSTEAD) {
            // A result of APP_DETAILS_INSTEAD gets the fallback text, and any other flagged result
            // gets the unavailable text; nothing shows while opened is null or unflagged.
            R.string.s_onboard_background_fallback
          } else {
            R.string.s_onboard_background_unavailable
          },
        ),
        style = LocalCarType.current.label.copy(fontWeight = FontWeight.Normal),
        color = LocalCarColors.current.textSecondary,
        modifier = Modifier.padding(top = Space.tight),
      )
    }
  }
  NumberedStep(2, stringResource(R.string.s_onboard_background_step_off), last = true)
  Spacer(Modifier.height(Space.gap))

  Callout(
    icon = CarIcons.attention,
    color = LocalCarColors.current.warning,
  ) {
    Text(stringResource(R.string.s_onboard_background_reverts))
  }
}
