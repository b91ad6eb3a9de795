/*
 * Shows a fallback screen when no licensed features are available, and maps licence features to
 * string resource ids for their display names. The page reads the theme's composition locals, caps
 * its content width and keeps the header fixed above a scrolling list of cards. The support and
 * diagnostics cards hand their taps straight to MainViewModel.
 */
package dev.landarex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.core.licence.FeatureAccess
import dev.landarex.core.licence.LicenceFeature
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.screens.BackgroundSelfStartCard
import dev.landarex.ui.screens.LicencePage
import dev.landarex.ui.screens.UpdatesPage
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType

/** Maximum content width of the page. */
private const val PAGE_WIDTH = 880f

/** Effective-features view the Compose UI reads; defaults to all-enabled. */
val LocalFeatures = compositionLocalOf<FeatureAccess> { FeatureAccess.ALL }

/** Page shown when no features are available: licence and update info, background start setup, support and diagnostics. */
@Composable
fun NoFeaturesPage(main: MainViewModel) {
    // Colours, type and dimensions come from the surrounding theme's composition locals, so the
    // page follows whatever values that theme provides.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val dimens = LocalCarDimens.current

    // Side padding sits on the inner column, inside the width cap: on a 1200dp-wide screen the
    // content is at most 880dp wide, centred, with screenPadding on each side within those 880dp.
    Column(
        Modifier
            .fillMaxSize()
            .padding(top = dimens.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Constrain the width but left-align content within it.
        Column(Modifier.widthIn(max = PAGE_WIDTH.dp).padding(horizontal = dimens.screenPadding), horizontalAlignment = Alignment.Start) {
            // The header stays outside the scroll pane, so it stays in place while the cards below
            // it scroll.
            ScreenHeader(stringResource(R.string.l_no_features_title))

            // The weight gives the pane only the height left below the header, so long content
            // scrolls rather than running off the screen.
            ScrollPane(Modifier.weight(1f)) {
                Text(stringResource(R.string.l_no_features), color = colors.textPrimary, style = type.titleSmall)
                LicencePage()
                UpdatesPage()
                BackgroundSelfStartCard()

                // Both cards pass empty content lambdas, so each shows only a title, a note and a
                // trailing button wired to a MainViewModel method reference.
                SectionCard(
                    title = stringResource(R.string.s_support_send),
                    note = stringResource(R.string.s_support_send_note),
                    trailing = { PrimaryButton(stringResource(R.string.s_support_send_action), main::openSupport) },
                ) { }

                // Diagnostics capture.
                SectionCard(
                    title = stringResource(R.string.s_diagnostics),
                    note = stringResource(R.string.s_settings_diagnostics_note),
                    trailing = { PrimaryButton(stringResource(R.string.s_show), main::refreshDiagnostics) },
                ) { }
            }
        }
    }
}

/**
 * The when has no else branch, so it must name every LicenceFeature value, and adding a value
 * without a mapping here stops the code compiling.
 */
fun featureName(feature: LicenceFeature): Int = when (feature) {
    LicenceFeature.STANDARD -> R.string.l_feature_standard
    LicenceFeature.RUSSIAN -> R.string.l_feature_russian
    LicenceFeature.VOICE -> R.string.l_feature_voice
    LicenceFeature.CLUSTER -> R.string.l_feature_cluster
    LicenceFeature.MAP -> R.string.l_feature_map
    LicenceFeature.REMOTE -> R.string.l_feature_remote
    LicenceFeature.AI -> R.string.l_feature_ai
    LicenceFeature.SOUND -> R.string.l_feature_sound
}
