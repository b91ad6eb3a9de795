package dev.landarex.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.SnapSpec
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.landarex.R
import dev.landarex.ui.LaunchableApp
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/*
 * The app-picker dialogs — single and multi select. Both search the
 * LaunchableApp list and render the same AppRow: an icon-or-letter tile, the
 * label, an optional package line on a duplicate label, and a radio (single)
 * or checkbox (multi) affordance.
 */
private const val LIST_HEIGHT = 340f   // the scrolling app list's fixed height (dp)
private const val PICKER_WIDTH = 680f
private const val ROW_GAP = 2f
private const val APP_ROW = 64f
private const val APP_ICON = 44f
/**
 * The empty-state medallion is as tall as one app row.
 */
private const val EMPTY_MEDALLION = APP_ROW
private const val EMPTY_GLYPH = 30f
private const val CHECK_BOX = 26f
private const val CHECK_RADIUS = 8f
/**
 * This shares ROW_GAP's value (2dp), so changing the list spacing also changes the checkbox rim
 * width.
 */
private const val CHECK_RIM = ROW_GAP
private const val CHECK_GLYPH = 18f
private const val SELECTED_GLYPH = 24f

/** Icon size in px. */
private const val ICON_PX = 96

/** Letter-tile tint alpha by theme. */
private const val LETTER_TINT_DARK = 0.18f
private const val LETTER_TINT_LIGHT = 0.12f

/**
 * The shared scrolling app list — a [LazyColumn] of fixed [LIST_HEIGHT]. While
 * the apps load, and when a filter matches nothing, it says so in a type style
 * instead of leaving a blank space.
 */
@Composable
private fun AppList(
    list: List<LaunchableApp>?,        // null = still loading the launchable-app list
    isSelected: (LaunchableApp) -> Boolean,
    multi: Boolean,
    onClick: (LaunchableApp) -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    when {
        // Still loading.
        list == null -> Text(
            stringResource(R.string.s_working),
            Modifier.fillMaxWidth().height(LIST_HEIGHT.dp).padding(top = Space.wide),
            colors.textSecondary, style = type.body,
        )
        // This is reached both when no apps exist and when the query filters every app out.
        list.isEmpty() -> Column(
            Modifier.fillMaxWidth().height(LIST_HEIGHT.dp).padding(top = Space.wide),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(EMPTY_MEDALLION.dp).background(colors.surfaceHigh, CircleShape),
                Alignment.Center,
            ) {
                Icon(CarIcons.noResults, null, Modifier.size(EMPTY_GLYPH.dp), colors.textSecondary)
            }
            Spacer(Modifier.height(Space.gap))
            Text(
                stringResource(R.string.s_app_picker_empty),
                color = colors.textSecondary, style = type.body,
            )
        }
        else -> {
            // A PackageManager label is not unique: two packages may share one, which
            // would otherwise render two identical, un-disambiguatable rows. Show the
            // package under the label only for those duplicated labels (matched
            // case-insensitively, as the filter matches).
            val sharedLabels = remember(list) {
                // Keys are lowercased labels, so "Maps" and "maps" both count as a duplicate. The
                // row lookup below must lowercase the same way or no package line appears.
                list.groupBy { it.label.lowercase() }.filterValues { it.size > 1 }.keys
            }
            // Real launcher icons, one cache per context. Rows fall back to the
            // letter tile while their icon loads, and for good if it can't.
            val context = LocalContext.current
            // The cache is rebuilt only when the context changes, so icons survive recomposition
            // and filtering.
            val icons = remember(context) {
                AppIconCache(context.packageManager)
            }
            LazyColumn(
                Modifier.fillMaxWidth().height(LIST_HEIGHT.dp),
                verticalArrangement = Arrangement.spacedBy(ROW_GAP.dp),
            ) {
                // The package name is the lazy-list key. A package appearing twice in the list
                // makes LazyColumn throw, because keys must be unique.
                items(list, key = { it.packageName }) { app ->
                    AppRow(
                        app = app,
                        selected = isSelected(app),
                        multi = multi,
                        showPackage = app.label.lowercase() in sharedLabels,
                        icons = icons,
                        onClick = { onClick(app) },
                    )
                }
            }
        }
    }
}

/**
 * Single-select app picker. The row of [currentPackage] is marked as selected,
 * and a tapped app is reported to [onSelect].
 */
@Composable
fun AppPickerDialog(
    apps: List<LaunchableApp>?,        // null = still loading the launchable-app list
    currentPackage: String,
    onDismiss: () -> Unit,
    onSelect: (LaunchableApp) -> Unit,
) {
    var search by remember { mutableStateOf("") }
    CarDialog(
        title = stringResource(R.string.s_app_picker_title),
        onDismissRequest = onDismiss,
        width = PICKER_WIDTH.dp,
        actions = { GhostButton(stringResource(R.string.s_close), onDismiss) },
    ) {
        SearchField(
            value = search,
            onValueChange = { search = it },
            placeholder = stringResource(R.string.s_app_picker_search),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(Space.snug))
        // A null list stays null through the filter, so the loading text still shows. In the multi
        // picker, packages hidden by the query stay in the selection and are still committed on
        // Done.
        AppList(
            list = apps?.filtered(search),
            isSelected = { it.packageName == currentPackage },
            multi = false,
            onClick = onSelect,
        )
    }
}

/**
 * Multi-select app picker. Same search + row as the single picker, but tapping
 * toggles a checkbox; the choices commit on Done, Cancel dismisses.
 */
@Composable
fun MultiAppPickerDialog(
    apps: List<LaunchableApp>?,        // null = still loading the launchable-app list
    title: String,
    selectedPackages: Set<String>,
    onDismiss: () -> Unit,
    onConfirm: (Set<String>) -> Unit,
) {
    var search by remember { mutableStateOf("") }
    // This is seeded once from selectedPackages and has no remember key, so later changes to
    // selectedPackages are ignored while the dialog stays open. Toggling never adds a package
    // twice.
    val selection = remember { mutableStateListOf<String>().also { it.addAll(selectedPackages) } }
    CarDialog(
        title = title,
        onDismissRequest = onDismiss,
        width = PICKER_WIDTH.dp,
        actions = {
            GhostButton(stringResource(R.string.s_cancel), onDismiss)
            PrimaryButton(stringResource(R.string.s_done), { onConfirm(selection.toSet()) }, size = ButtonSize.Regular)
        },
    ) {
        SearchField(
            value = search,
            onValueChange = { search = it },
            placeholder = stringResource(R.string.s_app_picker_search),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(Space.snug))
        // Multi-select: toggle membership rather than pick-and-close.
        AppList(
            list = apps?.filtered(search),
            isSelected = { it.packageName in selection },
            multi = true,
            onClick = { app ->
                if (app.packageName in selection) selection.remove(app.packageName)
                else selection.add(app.packageName)
            },
        )
    }
}

@Composable
private fun AppRow(
    app: LaunchableApp,
    selected: Boolean,
    multi: Boolean,
    showPackage: Boolean,
    icons: AppIconCache,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    val motion = LocalCarMotion.current
    val shape = CarShapes.chip
    // Selection highlight crossfades on off→on and on→off; no selection is the
    // primary container at zero alpha.
    val rowBg by animateColorAsState(
        targetValue = if (selected) colors.primaryContainer else colors.primaryContainer.copy(alpha = 0f),
        animationSpec = if (motion.enabled) motion.standard() else SnapSpec(0),
        label = "appRow",
    )
    // Stable per-package accent drives BOTH the fallback letter colour and the
    // tile backing, so each app keeps its identity even before its icon loads.
    val accent = letterTint(app.packageName)
    // Real launcher icon from the cache, letter medallion as the instant/failure
    // fallback. Keyed on the package so a recycled LazyColumn row can't show the
    // previous app's icon.
    var icon by remember(app.packageName) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(app.packageName) {
        // A null result leaves the letter tile in place. The effect is cancelled if the row leaves
        // composition or its package changes.
        icon = icons.load(app.packageName)
    }
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = APP_ROW.dp)
            .clip(shape)
            .background(rowBg, shape)
            .clickable(
                role = if (multi) Role.Checkbox else Role.RadioButton,
                onClick = onClick,
            )
            .padding(horizontal = Space.snug, vertical = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The tile is the app's launcher icon once the cache has one; the
        // tinted initial is the fallback while it loads or when none resolves.
        Box(
            Modifier
                .size(APP_ICON.dp)
                .background(if (icon == null) accent.copy(alpha = if (colors.dark) LETTER_TINT_DARK else LETTER_TINT_LIGHT) else accent.copy(alpha = 0f), shape),
            contentAlignment = Alignment.Center,
        ) {
            // The value is copied into a local so the null check smart-casts, which a delegated
            // var does not allow.
            val bmp = icon
            if (bmp == null) {
                Text(
                    app.label.firstOrNull { it.isLetterOrDigit() }?.uppercase() ?: stringResource(R.string.s_dash),
                    color = accent,
                    style = type.titleSmall,
                )
            } else {
                // The icon bitmap fills the APP_ICON tile.
                Image(
                    bitmap = bmp,
                    contentDescription = null,
                    modifier = Modifier.size(APP_ICON.dp),
                )
            }
        }
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                app.label,
                color = if (selected) colors.primaryBright else colors.textPrimary,
                style = type.bodyStrong,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The package name identifies which app this is when another installed
            // app shares the label — shown only for the disambiguated entries.
            if (showPackage) {
                Text(
                    app.packageName,
                    color = colors.textSecondary,
                    style = type.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (multi) {
            // Checkbox — filled when checked.
            Box(
                Modifier
                    .size(CHECK_BOX.dp)
                    .background(if (selected) colors.primary else colors.primary.copy(alpha = 0f), RoundedCornerShape(CHECK_RADIUS.dp))
                    .border(CHECK_RIM.dp, if (selected) colors.primary else colors.textSecondary,
                        RoundedCornerShape(CHECK_RADIUS.dp)),
                contentAlignment = Alignment.Center,
            ) {
                // The check glyph appears only when checked; an unchecked box is just the rim over
                // a transparent fill.
                if (selected) Icon(CarIcons.check, null, Modifier.size(CHECK_GLYPH.dp), colors.onPrimary)
            }
        } else if (selected) {
            // In single mode an unselected row has no trailing mark at all.
            Icon(CarIcons.granted, null, Modifier.size(SELECTED_GLYPH.dp), colors.primaryBright)
        }
        // Breathing room between the row's trailing edge (the check / check box)
        // and the edge of the list.
        Spacer(Modifier.width(Space.tight))
    }
}

/** Filter the launchable-app list by a free-text query (label or package, case-insensitive). */
private fun List<LaunchableApp>.filtered(query: String): List<LaunchableApp> {
    // A blank or whitespace-only query returns the receiver list itself, unfiltered.
    val q = query.trim().lowercase()
    return if (q.isEmpty()) {
        this
    } else {
        // A query matches as a substring of either the label or the package name. For example,
        // "map" matches a label of "Maps" and a package containing "maps".
        filter { it.label.lowercase().contains(q) || it.packageName.lowercase().contains(q) }
    }
}

/**
 * A stable per-package accent for the app-list letter medallion: the package
 * name's hash picks one of the current theme's accent colours.
 */
@Composable
private fun letterTint(packageName: String): Color {
    val colors = LocalCarColors.current
    val palette = listOf(
        colors.primaryBright, colors.energy, colors.success, colors.warning, colors.danger,
    )
    // Masking off the sign bit keeps the index non-negative even for negative hashes, including
    // Int.MIN_VALUE. String.hashCode is fixed by the JVM, so a package keeps its colour across
    // launches. For example, a hash of -7 becomes 2147483641, and 2147483641 % 5 = 1.
    val idx = (packageName.hashCode() and 0x7fffffff) % palette.size
    return palette[idx]
}
