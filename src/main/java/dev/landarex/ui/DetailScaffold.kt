package dev.landarex.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.LocalCarDimens

/**
 * Page-title [ScreenHeader] for a pushed detail screen, with a leading back
 * action that pops the [navigator].
 */
@Composable
internal fun DetailHeader(
    title: String,
    navigator: Navigator,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
) {
    ScreenHeader(
        title = title,
        modifier = modifier,
        detail = subtitle,
        leading = {
            IconAction(CarIcons.back, stringResource(R.string.s_back), onClick = navigator::back)
        },
    )
}

/**
 * Scaffold for a pushed detail page: a [ScreenHeader] with a back action and
 * an optional [action] slot, over a [ScrollPane] filling the remaining height.
 */
@Composable
internal fun DetailScaffold(
    title: String,
    navigator: Navigator,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val d = LocalCarDimens.current
    Column(
        modifier.fillMaxSize(),
    ) {
        ScreenHeader(
            title = title,
            modifier = Modifier.padding(horizontal = d.screenPadding),
            detail = subtitle,
            leading = {
                IconAction(CarIcons.back, stringResource(R.string.s_back), onClick = navigator::back)
            },
            trailing = action,
        )
        // The weight gives the scroll pane whatever height the header leaves.
        ScrollPane(modifier = Modifier.weight(1f), content = content)
    }
}
