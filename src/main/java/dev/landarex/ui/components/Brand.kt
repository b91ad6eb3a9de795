package dev.landarex.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

import dev.landarex.R
import dev.landarex.ui.theme.LocalCarColors

/** Height of the lettering against the mark's height. */
private const val LETTERING_SHARE = 0.6f

/** Gap between the mark and the lettering against the mark's height. */
private const val GAP_SHARE = 0.35f

/** The mark is square, so its drawn width is its height. */
fun brandMarkWidth(size: Dp): Dp = size

/** The gap between a mark of [size] and the lettering beside it. */
fun brandGap(size: Dp): Dp = size * GAP_SHARE

/** The brand mark, [size] high, in the variant for the theme's background. */
@Composable
fun BrandMark(size: Dp, modifier: Modifier = Modifier, color: Color? = null) {
    val dark = LocalCarColors.current.dark
    Image(
        painter = painterResource(if (dark) R.drawable.ic_brand_mark_dark else R.drawable.ic_brand_mark),
        contentDescription = null,
        modifier = modifier.size(brandMarkWidth(size), size),
        colorFilter = color?.let { ColorFilter.tint(it) },
    )
}

/** The brand lettering, sized to sit beside a mark of [size]. */
@Composable
fun BrandLettering(size: Dp, modifier: Modifier = Modifier, color: Color? = null) {
    val dark = LocalCarColors.current.dark
    Image(
        painter = painterResource(if (dark) R.drawable.ic_brand_wordmark_dark else R.drawable.ic_brand_wordmark),
        contentDescription = null,
        modifier = modifier.height(size * LETTERING_SHARE),
        contentScale = ContentScale.FillHeight,
        colorFilter = color?.let { ColorFilter.tint(it) },
    )
}

/** The mark and the lettering side by side; [color] inks both (their own colours when null). */
@Composable
fun BrandLockup(markSize: Dp, modifier: Modifier = Modifier, color: Color? = null) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        BrandMark(markSize, color = color)
        Spacer(Modifier.width(brandGap(markSize)))
        BrandLettering(markSize, color = color)
    }
}
