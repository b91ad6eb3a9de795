/*
 * Lays out a full-screen dump as one column: on top, a scrollable block with the optional
 * self-test card followed by the caller's advanced content, and below it the dump text taking the
 * remaining height. The block's scroll state also drives its bottom fade, so the fade shows only
 * while more content lies below.
 */
package dev.landarex.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.ui.components.DumpText
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.bottomFade
import dev.landarex.ui.theme.CarDimens

/**
 * The full-screen dump layout: the self-test card and the advanced sections pinned to
 * the top in a bottom-fading, scrollable block capped at 60% of the height, and the
 * dump text filling the room left.
 */
@Composable
fun BoxWithConstraintsScope.FullScreenDumpContent(
    dimens: CarDimens,
    text: String,
    selfTest: SelfTestReport?,
    advanced: @Composable () -> Unit,
) {
    val scroll = rememberScrollState()
    // With maxHeight 500.dp the top block grows to at most 300.dp, then scrolls.
    val peekCap = maxHeight * .6f
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(dimens.gap),
    ) {
        // heightIn comes before verticalScroll so the cap bounds the visible viewport.
        Column(
            Modifier
                .heightIn(max = peekCap)
                .bottomFade(scroll.canScrollForward, dimens.fadeEdge)
                .verticalScroll(scroll),
            verticalArrangement = Arrangement.spacedBy(dimens.gap),
        ) {
            // With no report the card is omitted and the advanced content starts at the top.
            if (selfTest != null) {
                SectionCard(
                    stringResource(R.string.s_diagnostics_self_test_title),
                    stringResource(R.string.s_diagnostics_self_test_note),
                ) {
                    SelfTestContent(selfTest)
                }
            }
            advanced()
        }
        // weight(1f) hands the text whatever height the top block and gap leave.
        DumpText(text, Modifier.fillMaxWidth().weight(1f))
    }
}
