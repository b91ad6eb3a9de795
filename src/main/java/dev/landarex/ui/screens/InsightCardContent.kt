package dev.landarex.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import dev.landarex.R
import dev.landarex.core.present.Insight
import dev.landarex.core.text.Say
import dev.landarex.ui.components.IconAction
import dev.landarex.ui.text.said
import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarType
import dev.landarex.ui.theme.Space

/** The insight's inner row — medallion + copy + refresh + optional open affordance. */
private class InsightCardContent(
    private val tone: Color,
    private val colors: CarColors,
    private val onRefresh: () -> Unit,
    private val opens: (() -> Unit)?,
    private val headline: Say?,
    private val type: CarType,
    private val insight: Insight,
) : @Composable () -> Unit {
    /**
     * Draws the row from the fields passed in. A null headline switches both text lines to
     * placeholder strings.
     */
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(start = Space.gutter, top = Space.snug, end = Space.snug, bottom = Space.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The medallion fill is the tone at low alpha: 0.16 on dark themes and 0.12 on light
            // ones. The icon inside keeps the full tone.
            Box(
                modifier = Modifier.size(INSIGHT_MEDALLION).background(
                    tone.copy(alpha = if (colors.dark) 0.16f else 0.12f),
                    CircleShape,
                ),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is decorative, so screen readers get the text next to it instead.
                Icon(
                    imageVector = CarIcons.insight,
                    contentDescription = null,
                    tint = tone,
                    modifier = Modifier.size(INSIGHT_GLYPH),
                )
            }
            Spacer(Modifier.width(Space.gap))
            // weight(1f) gives the text column all the width left over. The refresh button and
            // chevron keep their size, and long text is cut to two lines with an ellipsis.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(HERO_FIGURE_GAP),
            ) {
                // Pairs with the body line below. Both lines use the headline test, so a real
                // title never sits over placeholder body text.
                Text(
                    text = if (headline != null) said(headline) else stringResource(R.string.s_home_insight_none_title),
                    style = type.titleSmall,
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // With a headline the insight's own statement is shown; otherwise the placeholder body.
                Text(
                    text = if (headline != null) said(insight.statement) else stringResource(R.string.s_home_insight_none_body),
                    style = type.body,
                    color = colors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(Modifier.width(Space.gap))
            IconAction(
                icon = CarIcons.renew,
                contentDescription = stringResource(R.string.s_home_insight_refresh),
                onClick = onRefresh,
            )
            // The chevron is only a visual cue when opens is set. This row never calls opens
            // itself.
            if (opens != null) {
                Icon(
                    imageVector = CarIcons.chevronRight,
                    contentDescription = null,
                    tint = colors.textSecondary,
                    modifier = Modifier.padding(start = Space.tight).size(INSIGHT_CHEVRON),
                )
            }
        }
    }
}
