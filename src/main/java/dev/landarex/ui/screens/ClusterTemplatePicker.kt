/*
 * A dialog lets the driver choose a cluster template for one drive look, with the themes laid out
 * in a grid of three or four equal-width columns that depends on the width measured for the dialog
 * body. Each tile shows its still bitmap when one exists, an empty surface while the stills are
 * null, or a plain card with a glyph and the name once loaded stills lack that id. The current
 * template, matched by id against current, gets a filled background, a thicker primary border, a
 * corner check and a caption. The stills come from rememberTemplateStills, which loads them on the
 * IO dispatcher. Tapping a tile passes its ThemeInfo to onPick, and Cancel or a dismiss request
 * calls onDismiss.
 */
package dev.landarex.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.cluster.TemplateStills
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.ThemeInfo
import dev.landarex.ui.components.CarDialog
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Smallest width a template tile gets before the grid drops to three columns. */
val TEMPLATE_TILE_MIN_WIDTH = 220.dp

/** Body width from which four tiles plus their gaps fit in one row. */
val TEMPLATE_GRID_FOUR_COLUMNS_FROM = Space.gap * 3 + TEMPLATE_TILE_MIN_WIDTH * 4

private const val FOUR_COLUMNS = 4
private const val THREE_COLUMNS = 3

/** The dialog's content width when the driver picks a template for a chosen mode. */
private val PickerWindowWidth = 1200.dp

/**
 * These prefixes get the theme id appended to form test tags, so tests can tell whether a tile
 * shows a still or the plain card, for example "template-still:" plus the id.
 */
const val STILL_TAG = "template-still:"
const val PLAIN_CARD_TAG = "template-plain:"

/**
 * The picker only renders and reports. Selection lives in the caller through current, and the
 * caller decides what to do after onPick or onDismiss, such as closing the dialog.
 */
@Composable
fun TemplatePicker(
    themes: List<ThemeInfo>,
    current: String?,
    lang: String,
    mode: DriveLook,
    // null while the stills are still loading
    stills: TemplateStills?,
    onDismiss: () -> Unit,
    onPick: (ThemeInfo) -> Unit,
) {
    CarDialog(
        title = stringResource(R.string.s_dash_template_pick_for, modeLabel(mode)),
        onDismissRequest = onDismiss,
        width = PickerWindowWidth,
        actions = {
            GhostButton(stringResource(R.string.s_cancel), onDismiss)
        },
    ) {
        // BoxWithConstraints exposes the width actually given to the dialog body, so the column
        // count follows the space inside the dialog rather than the screen width.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // TEMPLATE_GRID_FOUR_COLUMNS_FROM is four minimum tiles plus three gaps, 880.dp plus
            // three Space.gap. A body exactly that wide gives four columns, and anything narrower
            // gives three.
            val columns = templateGridColumns(maxWidth)
            Column(
                verticalArrangement = Arrangement.spacedBy(GridGap),
                horizontalAlignment = Alignment.Start,
            ) {
                // Seven themes in three columns chunk into rows of 3, 3 and 1, so the final row
                // adds two weighted spacers.
                themes.chunked(columns).forEach { rowItems ->
                    Row(
                        modifier = Modifier.height(IntrinsicSize.Max),
                        horizontalArrangement = Arrangement.spacedBy(GridGap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        rowItems.forEach { info ->
                            val isSel = info.id == current
                            // Keying remember on onPick and info reuses the same lambda instance
                            // across recompositions while both are unchanged, instead of creating
                            // a new one each time.
                            val pick = remember(onPick, info) { { onPick(info) } }
                            // weight(1f) splits the row evenly, and fillMaxHeight together with
                            // the row's IntrinsicSize.Max height lets a tile with a two-line name
                            // stretch its neighbours to match.
                            TemplateTile(
                                info = info,
                                lang = lang,
                                isSel = isSel,
                                stills = stills,
                                onPick = pick,
                                // equal-width cells, every tile in a row as tall as the tallest
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                            )
                        }
                        // ragged final row keeps equal column widths
                        repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

/**
 * This must stay equal to the gap used in TEMPLATE_GRID_FOUR_COLUMNS_FROM. Otherwise the
 * four-column threshold no longer matches the width a real row needs.
 */
private val GridGap = Space.gap

/**
 * One template: a framed canvas holding its still (or a plain card when there is
 * none), a corner check when it is the current one, and its name underneath.
 */
@Composable
private fun TemplateTile(
    info: ThemeInfo,
    lang: String,
    isSel: Boolean,
    stills: TemplateStills?,
    onPick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = LocalCarColors.current
    val t = LocalCarType.current
    val name = info.nameIn(lang)
    val description = info.descriptionIn(lang)
    // Strings are resolved here because the semantics lambda below is not composable.
    val cardLabel = description?.let {
        stringResource(R.string.s_dash_template_tile_description, name, it)
    }
    val currentLabel = stringResource(R.string.s_dash_template_current)

    // The tile is clipped before the selected fill so the fill follows the card shape. clickable
    // is applied before padding, so the padded edge is part of the touch target too.
    Column(
        modifier = modifier
            .clip(CarShapes.card)
            .then(if (isSel) Modifier.background(c.primaryContainer, CarShapes.card) else Modifier)
            .border(
                width = if (isSel) CurrentEdge else 1.dp,
                color = if (isSel) c.primary else c.border,
                shape = CarShapes.card,
            )
            .clickable(role = Role.Button, onClick = onPick)
            .semantics(mergeDescendants = false) {
                // Accessibility services get the selected flag, and only the current tile gets a
                // spoken state description.
                selected = isSel
                if (isSel) stateDescription = currentLabel
                // A content description is set only when the theme has a description in lang, and
                // then it combines the name and that description.
                if (cardLabel != null) contentDescription = cardLabel
            }
            .padding(Space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(CANVAS_RATIO)
                .clip(CarShapes.chip)
                .border(1.dp, c.border, CarShapes.chip),
            contentAlignment = Alignment.TopStart,
        ) {
            val still = stills?.stillFor(info.id)
            // The branches are checked in order. A found still wins; null stills mean loading is
            // still in progress; loaded stills without this id fall back to the plain card.
            when {
                still != null -> Still(still, info.id)
                // stills still loading: an empty surface
                stills == null -> Box(Modifier.fillMaxSize().background(c.surfaceHigh))
                else -> PlainCard(name, info.id)
            }
            // The check is placed after the canvas content so it draws on top, inset from the
            // top-end corner.
            if (isSel) CornerCheck(Modifier.align(Alignment.TopEnd).padding(Space.tight))
        }
        Spacer(Modifier.height(Space.tight))
        Text(
            name,
            modifier = Modifier.padding(horizontal = Space.hair),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            color = if (isSel) c.primaryBright else c.textPrimary,
            style = t.bodyStrong.copy(fontWeight = if (isSel) FontWeight.SemiBold else FontWeight.Medium),
        )
        // The caption repeats the state in text beneath the name, so the current tile is not
        // marked by colour alone.
        if (isSel) {
            Text(
                currentLabel,
                modifier = Modifier.padding(horizontal = Space.hair),
                color = c.primaryBright,
                style = t.caption,
            )
        }
    }
}

/** A template's still, cropped to fill the canvas. */
@Composable
private fun Still(bitmap: Bitmap, themeId: String) {
    // The Bitmap is wrapped as an ImageBitmap once per bitmap instance rather than on every
    // recomposition.
    val image = remember(bitmap) { bitmap.asImageBitmap() }
    // Crop fills the whole canvas and trims whatever overflows the canvas ratio.
    // clearAndSetSemantics leaves only the test tag on the image.
    Image(
        bitmap = image,
        // presentation: the theme name is the adjacent label
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .clearAndSetSemantics { testTag = "$STILL_TAG$themeId" },
        contentScale = ContentScale.Crop,
        filterQuality = FilterQuality.Medium,
    )
}

/**
 * A filled circle in the primary colour with a ring in the elevated surface colour holds the check
 * glyph. RoundedCornerShape(50) is 50 percent corners, which makes it round.
 */
@Composable
private fun CornerCheck(modifier: Modifier = Modifier) {
    val colors = LocalCarColors.current
    // a round badge
    Box(
        modifier
            .size(CheckBadge)
            .background(colors.primary, RoundedCornerShape(50))
            .border(2.dp, colors.surfaceElevated, RoundedCornerShape(50)),
        contentAlignment = Alignment.Center,
    ) {
        // presentation: the selected tile already carries its state
        Icon(
            imageVector = CarIcons.check,
            contentDescription = null,
            modifier = Modifier.size(CheckGlyph),
            tint = colors.onPrimary,
        )
    }
}

/** The edge stroke of the current tile. */
private val CurrentEdge = 2.dp
private val CheckBadge = 32.dp
private val CheckGlyph = 20.dp
/**
 * The plain card's dashboard glyph reuses the badge size, 32.dp.
 */
private val PlainGlyph = CheckBadge

/**
 * A template without a still: surface wash, a dashboard glyph and the theme name.
 * [key] tags the card for tests.
 */
@Composable
private fun PlainCard(name: String, key: String) {
    val c = LocalCarColors.current
    // clearAndSetSemantics drops this card's icon and text from the semantics tree and keeps only
    // the test tag. The same name already appears in the tile label below the canvas.
    Column(
        modifier = Modifier.fillMaxSize()
            .background(c.surfaceHigh)
            .padding(Space.snug)
            .clearAndSetSemantics { testTag = "$PLAIN_CARD_TAG$key" },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(CarIcons.dashboard, contentDescription = null, modifier = Modifier.size(PlainGlyph),
            tint = c.textSecondary)
        Spacer(Modifier.height(Space.tight))
        Text(
            name,
            color = c.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = LocalCarType.current.title,
        )
    }
}

/** Width-to-height ratio of the preview canvas. */
private const val CANVAS_RATIO = 2.6666667f

/** Four columns once the whole four-tile row fits at [width], otherwise three. */
fun templateGridColumns(width: Dp): Int =
    if (width >= TEMPLATE_GRID_FOUR_COLUMNS_FROM) FOUR_COLUMNS else THREE_COLUMNS

/** Loads the template stills from the app's assets off the main thread; null until loaded. */
@Composable
fun rememberTemplateStills(): TemplateStills? {
    // produceState has no keys, so it starts one loading coroutine per composition entry and
    // yields null until that coroutine assigns the result.
    val context = LocalContext.current
    val stills by produceState<TemplateStills?>(initialValue = null) {
        // Reading the assets runs on Dispatchers.IO so the main thread is not blocked. The
        // assignment to value then triggers recomposition with the loaded stills.
        value = withContext(Dispatchers.IO) { TemplateStills.load(context.assets) }
    }
    // Callers pass this straight to TemplatePicker as stills, where null shows empty canvases.
    return stills
}
